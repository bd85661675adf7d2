/*
 * Checks the date picker that WheelUtil wires onto three WheelViews: the day wheel follows the
 * chosen year and month, and OK writes the date as yyyy-MM-dd. A second test drags a bare
 * WheelView row by row to show that it stops at the ends, or wraps around when it is cyclic.
 */
package cn.lanroren.control.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dayWheelFollowsYearAndMonthAndOkWritesTheDate() {
        WheelView year = new WheelView(context);
        WheelView month = new WheelView(context);
        WheelView day = new WheelView(context);
        TextView text = new TextView(context);
        Button ok = new Button(context);
        // The picker starts at 2024 with day 31. Month index 1 is February, and because 2024 is a
        // leap year the day wheel shrinks to 29 items and the date written is 2024-02-29.
        WheelUtil.initWheelDatePicker(context, text, 18, android.R.drawable.divider_horizontal_bright, year, month, day,
                ok, new Button(context), 2024, 1, 31, 1900, 2024 - 1900, false);

        month.setCurrentItem(1);
        assertEquals(29, day.getAdapter().getItemsCount());
        ok.performClick();
        assertEquals("2024-02-29", text.getText().toString());

        // Going back one year reaches 2023, which is not a leap year, so February 29 becomes the
        // 28th.
        year.setCurrentItem(year.getCurrentItem() - 1);
        ok.performClick();
        assertEquals("2023-02-28", text.getText().toString());
    }

    /**
     * The moves are spaced a second apart, which keeps the gesture slow so the wheel ends where
     * the drag left it.
     */
    private void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void draggingMovesTheCurrentItemAndStopsOrWrapsAtTheEnds() {
        FrameLayout parent = new FrameLayout(context);
        WheelView wheel = new WheelView(context);
        parent.addView(wheel);
        String[] items = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        // AT_MOST lets the wheel choose its own height. itemHeight then takes five visible rows to
        // share that height.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        parent.layout(0, 0, 300, parent.getMeasuredHeight());
        int itemHeight = wheel.getHeight() / 5;

        // Dragging up by three rows moves from item 0 to item 3.
        drag(wheel, -3 * itemHeight);
        assertEquals(3, wheel.getCurrentItem());
        // Twenty more rows would go past the end, so a non-cyclic wheel stops at the last index,
        // 9.
        drag(wheel, -20 * itemHeight);
        assertEquals(9, wheel.getCurrentItem());
        assertEquals("9", wheel.getAdapter().getItem(wheel.getCurrentItem()));

        wheel.setCyclic(true);
        // With cyclic on, two rows down moves from 9 to 7, and four rows up reaches 11, which
        // wraps to 11 mod 10 = 1.
        drag(wheel, 2 * itemHeight);
        drag(wheel, -4 * itemHeight);
        assertEquals(1, wheel.getCurrentItem());
    }
}
