/*
 * Keeps at most one dialog on screen through a static field. Every show path goes through show(),
 * which closes the current dialog before storing and displaying the new one; each dialog's dismiss
 * listener clears the field only if it still points at that dialog. The host Activity is found by
 * unwrapping the given context, and when that fails the Activity last recorded by the lifecycle
 * tracker is used, so watch() must be registered before View-only calls can work. When an Activity
 * is destroyed, a current dialog belonging to it is closed and the tracked reference is dropped.
 */
package cn.lanroren.control.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 对话框工具：同一时间只显示一个对话框，新的对话框替换旧的，removeDialog 关闭当前对话框。
 * 只给出 View 的调用（View 可能由 getBaseContext() 生成）由当前前台 Activity 显示。
 */
public class DialogUtil {
    /**
     * The dialog this class currently owns, or null. It is replaced by show() and cleared by
     * removeDialog() or by that dialog's own dismiss listener.
     */
    private static Dialog dialog;
    /**
     * Weak, so a finished Activity can still be collected. It is set on create and on resume, so
     * it holds the most recently created or resumed Activity.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    /**
     * Lifecycle callbacks registered by watch(); only create, resume and destroy do any work.
     */
    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Closes the current dialog when its context unwraps to the Activity being destroyed,
            // so the dialog does not outlive the window it was attached to.
            if (dialog != null && findActivity(dialog.getContext()) == activity) {
                removeDialog(activity);
            }
            // Cleared only if it still points at this Activity; a newer Activity recorded in the
            // meantime is kept.
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
        }
    };

    /** 跟踪前台 Activity：应用启动时调用 */
    public static void watch(Application app) {
        app.registerActivityLifecycleCallbacks(tracker);
    }

    /** 找到 context 所属的 Activity，找不到时用当前前台 Activity */
    private static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain, so a theme wrapper around an Activity still yields that
        // Activity. A context that is not a ContextWrapper ends the walk.
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        // This can be null when no Activity was tracked, when the tracked one was destroyed, or
        // when it was collected.
        return topActivity.get();
    }

    private static int dp(Context context, int value) {
        // Rounds dp to pixels. For example, 16 dp at density 1.33 is 21.28, plus 0.5 gives 21.78,
        // and the cast truncates that to 21.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Dialog show(Activity activity, Dialog newDialog, int gravity, boolean fullWidth) {
        // Closing the old dialog first is what keeps the one-dialog rule for every caller.
        removeDialog(activity);
        // The dialog is stored before it is shown, so removeDialog can reach it even when it is
        // never displayed.
        dialog = newDialog;
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check matters because removeDialog nulls the field before
                // dismissing, and a newer dialog may already be stored; only a dialog that is
                // still current clears the field.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        // A finishing Activity cannot add windows, so showing is skipped, but the dialog stays
        // stored as current.
        if (!activity.isFinishing()) {
            newDialog.show();
        }
        // Gravity and width are applied after show(). showFragment asks for full width with
        // wrap-content height, so bottom pickers span the screen.
        Window window = newDialog.getWindow();
        window.setGravity(gravity);
        if (fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return newDialog;
    }

    private static Dialog showView(View view, int gravity, boolean fullWidth) {
        Activity activity = findActivity(view.getContext());
        // A view can have only one parent, so it is detached from any earlier parent, such as a
        // previous dialog, before it becomes this dialog's content.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        // A transparent window background lets only the view's own drawing show.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return show(activity, d, gravity, fullWidth);
    }

    /** 等待框 */
    public static void showProgressDialog(Context context, int drawableId, String message) {
        // Builds a horizontal row on a white card with 16 dp padding: a 36 dp spinner using the
        // given drawable, then the message, padded 16 dp from the spinner.
        Activity activity = findActivity(context);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(activity, 16);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(activity);
        bar.setIndeterminateDrawable(activity.getResources().getDrawable(drawableId));
        layout.addView(bar, new LinearLayout.LayoutParams(dp(activity, 36), dp(activity, 36)));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(0xFF333333);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        // Touches outside do not close it, while the cancelable flag keeps Dialog's default.
        d.setCanceledOnTouchOutside(false);
        show(activity, d, Gravity.CENTER, false);
    }

    /** 关闭当前对话框 */
    public static void removeDialog(Context context) {
        // The field is cleared before dismiss, so the dismiss listener finds it already null. The
        // context argument has no effect on which dialog is closed.
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            // A dialog that was stored but never shown, because its Activity was finishing, is
            // simply dropped.
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /** 关闭当前对话框，view 为对话框内的任一视图 */
    public static void removeDialog(View view) {
        // Whatever dialog is current gets closed, not only the one that contains this view.
        removeDialog(view.getContext());
    }

    /** 居中显示自定义视图 */
    public static void showDialog(View view) {
        showView(view, Gravity.CENTER, false);
    }

    /** 自底部显示自定义视图（选择器、弹出菜单） */
    public static void showFragment(View view) {
        showView(view, Gravity.BOTTOM, true);
    }

    /**
     * Cancelable, with both buttons shown and the default labels.
     */
    public static void showAlertDialog(Context context, int iconId, String title, String message,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        showAlertDialog(context, iconId, title, message, true, true, true, listener);
    }

    public static void showAlertDialog(Context context, int iconId, String title, String message, boolean cancelable,
                                       boolean showPositive, boolean showNegative,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        // Supplies the default OK and Cancel labels.
        showAlertDialog(context, iconId, title, message, cancelable, showPositive, showNegative, "确定", "取消", listener);
    }

    /**
     * @param cancelable   返回键/点击外部可关闭
     * @param showPositive 显示确定按钮
     * @param showNegative 显示取消按钮
     */
    public static void showAlertDialog(Context context, int iconId, String title, String message, boolean cancelable,
                                       boolean showPositive, boolean showNegative, String positiveText,
                                       String negativeText, final AlertDialogFragment.DialogOnClickListener listener) {
        // The builder takes the resolved Activity, so the dialog is attached to an Activity window
        // rather than to the raw context passed in.
        Activity activity = findActivity(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(iconId).setTitle(title).setMessage(message).setCancelable(cancelable);
        if (showPositive) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // With a null listener, the button only closes the dialog.
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }
        if (showNegative) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }
        // Goes through show(), so this replaces any dialog that is already up.
        show(activity, builder.create(), Gravity.CENTER, false);
    }
}
