/*
 * Feeds synthetic vertical drags to a PullToRefreshView that wraps a ListView, and logs the header
 * and footer callbacks in order. A 40 pixel pull triggers nothing. A 400 pixel upward pull
 * triggers the footer, and a downward pull while the footer is refreshing triggers nothing. Once
 * onFooterRefreshComplete has scrolled the view back to 0, a downward pull triggers the header.
 */
package cn.lanroren.control.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
    /**
     * Records each callback in order, so the assertions also check which pulls were ignored.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Presses at y 300, moves in ten equal steps of dy/10, and lifts at 300 plus dy. A positive dy
     * drags downward and a negative dy drags upward.
     */
    private void pull(PullToRefreshView view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
    }

    @Test
    public void pullPastTheIndicatorRefreshesAndCompleteCloses() {
        PullToRefreshView view = new PullToRefreshView(RuntimeEnvironment.getApplication());
        view.addView(new ListView(RuntimeEnvironment.getApplication()));
        // Called directly because the view is built in code and not inflated, so the framework
        // never calls it.
        view.onFinishInflate();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView v) {
                calls.append("header;");
            }
        });
        view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView v) {
                calls.append("footer;");
            }
        });

        // 40 pixels is not far enough to trigger a refresh, so nothing fires and the view springs
        // back to 0.
        pull(view, 40);
        assertEquals("", calls.toString());
        assertEquals(0, view.getScrollY());

        // 400 pixels upward passes the footer indicator and triggers the footer refresh.
        pull(view, -400);
        assertEquals("footer;", calls.toString());
        // This downward pull comes while the footer is still refreshing, so the header callback
        // does not fire.
        pull(view, 400);
        assertEquals("footer;", calls.toString());
        view.onFooterRefreshComplete();
        // After the footer refresh completes, the view is scrolled back to the top.
        assertEquals(0, view.getScrollY());

        pull(view, 400);
        // With the footer refresh finished, the same downward pull now triggers the header.
        assertEquals("footer;header;", calls.toString());
        view.onHeaderRefreshComplete();
        assertEquals(0, view.getScrollY());
    }
}
