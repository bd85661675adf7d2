/*
 * Holds only the callback interface that alert dialog buttons invoke; the class has no state.
 */
package cn.lanroren.control.fragment;

/**
 * 提示对话框（由 DialogUtil.showAlertDialog 显示）的按钮回调
 */
public class AlertDialogFragment {

    public interface DialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
