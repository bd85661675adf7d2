/*
 * A focusable PopupWindow whose tap handling runs in a touch listener on the content view,
 * checking each release against popTop and the children's bounds.
 */
package cn.lanroren.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口：点击窗口外、或内容中 popTop 以上/不在任何子视图上的位置时关闭
 */
public class SFPopupWindow extends PopupWindow {

    public SFPopupWindow(Context context, final View contentView, int width, int height, final int popTop) {
        super(contentView, width, height, true);
        // A background drawable lets outside touches dismiss the window; transparent keeps it
        // invisible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Content without children counts as hit everywhere, so only popTop decides.
                    boolean onChild = !(contentView instanceof ViewGroup);
                    if (!onChild) {
                        ViewGroup group = (ViewGroup) contentView;
                        Rect rect = new Rect();
                        for (int i = 0; i < group.getChildCount(); i++) {
                            // Hit rects use the content view's coordinates, the same as the
                            // event's.
                            group.getChildAt(i).getHitRect(rect);
                            onChild |= rect.contains(x, y);
                        }
                    }
                    // Example: with popTop 200, a release at y 150 dismisses even over a child.
                    if (y < popTop || !onChild) {
                        dismiss();
                    }
                }
                // Every touch that reaches the listener is consumed.
                return true;
            }
        });
    }
}
