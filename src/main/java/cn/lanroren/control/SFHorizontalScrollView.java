/*
 * Detects a stopped scroll by polling: startScrollerTask stores scrollX and checks it again 100 ms
 * later, repeating until the position holds still. Polling starts only when a caller invokes
 * startScrollerTask.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可得知滚动停止位置的 HorizontalScrollView：startScrollerTask 之后滚动停下时回调 onScrollChange(scrollX)
 */
public class SFHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollStopListner {
        void onScrollChange(int scrollX);
    }

    private static final int CHECK_DELAY = 100;
    private OnScrollStopListner onScrollStopListner;
    private int lastScrollX;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // A position unchanged after 100 ms counts as stopped and is reported once.
            if (lastScrollX == getScrollX()) {
                if (onScrollStopListner != null) {
                    onScrollStopListner.onScrollChange(lastScrollX);
                }
            } else {
                startScrollerTask();
            }
        }
    };

    public SFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(OnScrollStopListner listener) {
        onScrollStopListner = listener;
    }

    public void startScrollerTask() {
        lastScrollX = getScrollX();
        // Drops a pending check so repeated calls keep a single poll.
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, CHECK_DELAY);
    }
}
