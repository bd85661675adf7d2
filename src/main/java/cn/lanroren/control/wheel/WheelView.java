/*
 * A vertical picker view that draws the adapter's item strings in rows twice the text size tall,
 * with the current item in the middle row. Drags pass each touch delta to scrollBy. That method
 * adds it to a pixel offset, and each time the offset passes half a row it steps currentItem by
 * one and takes a row back off the offset. On release the view either flings through the Scroller,
 * whose positions computeScroll feeds into the same scrollBy, or snaps back through justify.
 * Cyclic mode wraps indexes modulo the item count, while a non-cyclic wheel stops at its first and
 * last items.
 */
package cn.lanroren.control.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动，停止时对齐到一项，中间一项为当前项
 */
public class WheelView extends View {
    /**
     * Rows used for the measured height; onDraw paints one extra row above and below, so with 5 it
     * draws i from -3 to 3 and partly scrolled rows fill the edges.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int valueTextColor = 0xFF333333;
    private int itemsTextColor = 0xFFAAAAAA;
    private Drawable centerDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel shift of every row from the aligned position, kept within half a row by scrollBy;
     * positive means rows moved down, toward earlier items.
     */
    private float offset;
    private float lastY;
    /**
     * Scroller position already passed to scrollBy; reset to 0 before every startScroll and fling,
     * since both start at y 0.
     */
    private int lastScrollerY;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Double modulo keeps negative indexes in range: -1 with 10 items gives (-1 + 10) % 10
            // = 9.
            index = ((index % count) + count) % count;
        } else {
            // Clamps instead of wrapping: 12 with 10 items becomes 9.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Zeroed here; setIndexKeepOffset puts the offset back when this is called in the middle
        // of a scroll.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : listeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    /** 字号（sp） */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    /** 中间选中项的标示 */
    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Row height is twice the text size, so a 36 px text gives 72 px rows and a 360 px
        // preferred height for 5 rows.
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint the view asks for six text sizes; otherwise it takes the
        // given size whether the mode is exact or at-most.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (paint.getTextSize() * 6) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float center = getHeight() / 2f;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, (int) (center - h / 2f), getWidth(), (int) (center + h / 2f));
            centerDrawable.draw(canvas);
        }
        int count = itemsCount();
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred on the row's middle.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            // With no items, both branches skip every row, so the adapter is never read when it is
            // null.
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? valueTextColor : itemsTextColor);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, center + i * h + offset - textOffset, paint);
        }
    }

    /** 移动 dy 像素，越过半项时换当前项；非循环时到头停住 */
    private boolean scrollBy(float dy) {
        int h = itemHeight();
        int count = itemsCount();
        offset += dy;
        boolean stopped = false;
        // Loops because one fling step can cross several rows: with h = 72 and offset 100, the
        // item becomes currentItem - 1 and the offset 28.
        while (offset > h / 2f) {
            // At the first item of a non-cyclic wheel the offset is dropped and stopped is
            // returned, which ends a running fling in computeScroll.
            if (!cyclic && currentItem == 0) {
                offset = 0;
                stopped = true;
                break;
            }
            offset -= h;
            setIndexKeepOffset(currentItem - 1, count);
        }
        while (offset < -h / 2f) {
            if (!cyclic && currentItem >= count - 1) {
                offset = 0;
                stopped = true;
                break;
            }
            offset += h;
            setIndexKeepOffset(currentItem + 1, count);
        }
        invalidate();
        return stopped;
    }

    private void setIndexKeepOffset(int index, int count) {
        float keep = offset;
        // setCurrentItem clears offset and calls the listeners, so each step of a drag is
        // reported; the saved offset is then restored.
        setCurrentItem(count == 0 ? 0 : index);
        offset = keep;
    }

    private void justify() {
        // Sub-pixel remainders are cleared at once, because the Scroller works in whole pixels.
        if (Math.abs(offset) < 1) {
            offset = 0;
        } else {
            lastScrollerY = 0;
            // Runs a 200 ms animation from 0 to -offset; computeScroll feeds its steps into
            // scrollBy, which brings offset back to about 0.
            scroller.startScroll(0, 0, 0, (int) -offset, 200);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items every event is consumed and nothing moves.
        if (itemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap, so the drag starts from where the rows are
                // now.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                // The tracker is released at the end of each gesture and obtained again on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                // Above 300 px/s the wheel flings; the wide bounds leave stopping at the list ends
                // to scrollBy.
                if (Math.abs(vy) > 300) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, vy, 0, 0, -100000, 100000);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while a fling or snap is still producing positions.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            boolean stopped = scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            // Ending the fling makes isFinished true, so justify aligns the row in this same call.
            if (stopped) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                justify();
            }
            // Asks for the next frame; the loop ends once computeScrollOffset returns false.
            postInvalidateOnAnimation();
        }
    }
}
