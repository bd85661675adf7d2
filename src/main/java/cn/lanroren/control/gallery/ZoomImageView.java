/*
 * Displays a drawable through an image matrix. The matrix is reset to a centered fit whenever the
 * drawable or the view size changes, and then pinch, drag and double-tap gestures edit it in
 * place. scale tracks the zoom relative to the drawable's intrinsic size, and pinches keep it
 * between fitScale and four times fitScale. Every gesture ends in apply(), which re-centers or
 * clamps the translation. While the image is zoomed in, touches are withheld from the parent so
 * that drags pan the image.
 */
package cn.lanroren.control.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放，放大后拖动，双击在适应屏幕和两倍之间切换
 */
public class ZoomImageView extends ImageView {
    /**
     * Upper pinch limit, as a multiple of fitScale.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * The scale at which the whole drawable fits the view; fit() computes it.
     */
    private float fitScale = 1f;
    /**
     * Kept in step with the matrix, so apply() can compute the displayed size without decomposing
     * the matrix.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the requested scale. For example, with fitScale 0.5, scale 1.8 and factor
                // 1.25, the request is 2.25, which is capped at 2.0, so the factor actually
                // applied becomes 2.0 / 1.8 ≈ 1.11.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                // Scaling around the focus point keeps the spot between the fingers fixed.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit returns to fit, and at fit the image doubles; both happen
                // around the tapped point.
                float target = scale > fitScale ? fitScale : fitScale * 2;
                matrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                scale = target;
                apply();
                return true;
            }
        });
    }

    /** 适应视图居中显示 */
    private void fit() {
        Drawable d = getDrawable();
        // Skips when there is no drawable, the view has no size yet, or the drawable has no
        // intrinsic size, because the ratios would be meaningless. onSizeChanged calls fit() again
        // once a size exists.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits both axes. A 1000x500 image in a 400x400 view gives min(0.4, 0.8)
        // = 0.4.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        scale = fitScale;
        matrix.setScale(fitScale, fitScale);
        // Centers the scaled image. Continuing the example, 500 * 0.4 = 200 px of height leaves
        // (400 - 200) / 2 = 100 px above and below.
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    /** 图片比视图小的方向居中，比视图大的方向不露边 */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            // Reads the current translation out of the matrix.
            float[] v = new float[9];
            matrix.getValues(v);
            float w = d.getIntrinsicWidth() * scale;
            float h = d.getIntrinsicHeight() * scale;
            // On an axis where the image is no larger than the view, the image is moved to the
            // center. Otherwise the translation is clamped to [view - image, 0] so no gap shows at
            // either edge. For example, an image 800 px wide in a 400 px view with translation +30
            // is moved back by 30 to 0.
            float dx = w <= getWidth() ? (getWidth() - w) / 2 - v[Matrix.MTRANS_X]
                    : Math.min(0, Math.max(getWidth() - w, v[Matrix.MTRANS_X])) - v[Matrix.MTRANS_X];
            float dy = h <= getHeight() ? (getHeight() - h) / 2 - v[Matrix.MTRANS_Y]
                    : Math.min(0, Math.max(getHeight() - h, v[Matrix.MTRANS_Y])) - v[Matrix.MTRANS_Y];
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Refits after super, so getDrawable() already returns the new drawable.
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, but the gesture detector sees events only when no
        // pinch is in progress, so a pinch is not also read as a scroll.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed in, ancestors are asked not to intercept, so drags pan the image.
        if (scale > fitScale) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every touch, so the later events of a gesture keep arriving here.
        return true;
    }
}
