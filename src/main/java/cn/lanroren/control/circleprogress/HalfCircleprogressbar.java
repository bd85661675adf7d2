/*
 * Draws a semicircular gauge over the top half of the view: three arcs from nine o'clock clockwise
 * to three o'clock share one centerline, drawn in the order border, empty track, then progress, so
 * later arcs paint over earlier ones where they overlap. The constructor reads colors and the base
 * stroke width from the Circle styleable, and onDraw recomputes the radius from the measured width
 * on every pass. setProgress stores the value, requests a redraw and synchronously tells the
 * optional listener whether it has reached max.
 */
package cn.lanroren.control.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.R;

public class HalfCircleprogressbar extends View {
	/**
	 * Kept so onDraw can convert the fixed 17 dp and 18 dp stroke widths to pixels.
	 */
	private Context context;
	// 进度
	private int progress = 0;
	// 最大值
	private int max = 100;
	// 背景画笔
	private Paint backgroundPaint = null;
	// 进度画笔
	private Paint progressPaint = null;
	private int[] borderColors;

	private int[] emptyColors;
	private int[] sweepColors; // 绘制一圈的颜色
	// 所有界面的宽和高
	private int viewWidth;
	private int viewHeight;
	private int strokeWidth;
	// 半径
	private int radius;
	// 一个RectF对象
	private RectF arcRect;

	// 进程监听

	private ProgressListener progressListener = null;

	// 进程监听接口

	public interface ProgressListener {

		/**
		 * 代表进度值
		 */
		public void onProgress(int progress);

		/**
		 * 代表已经完成
		 */

		public void onComplete();

	}

	// 清除
	private boolean needsClear = false;
	
	public HalfCircleprogressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Circle);
		// Each array repeats one attribute three times, so each gradient draws as a solid color.
		borderColors = new int[] {
				a.getColor(R.styleable.Circle_borderColor, 0xffd2d1c4),
				a.getColor(R.styleable.Circle_borderColor, 0xffd2d1c4),
				a.getColor(R.styleable.Circle_borderColor, 0xffd2d1c4) };

		emptyColors = new int[] {
				a.getColor(R.styleable.Circle_emptyColor, 0xffdadada),
				a.getColor(R.styleable.Circle_emptyColor, 0xffdadada),
				a.getColor(R.styleable.Circle_emptyColor, 0xffdadada) };

		sweepColors = new int[] {
				a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00),
				a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00),
				a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00) };

		// Only the border arc uses this width; the empty and progress arcs use fixed widths set in
		// onDraw.
		strokeWidth = (int) a.getDimension(R.styleable.Circle_pathWidth,
				SFMobileUtil.dip2px(context, 13));
		a.recycle();

		backgroundPaint = new Paint();

		backgroundPaint.setAntiAlias(true);

		backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setDither(true);
		backgroundPaint.setStrokeJoin(Paint.Join.ROUND);

		progressPaint = new Paint();

		progressPaint.setAntiAlias(true);

		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setDither(true);
		progressPaint.setStrokeJoin(Paint.Join.ROUND); // 笔刷图形样式

		arcRect = new RectF();

	}

	public ProgressListener getAbOnProgressListener() {
		return progressListener;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public int getRadius() {
		return radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needsClear) {
			canvas.drawColor(Color.TRANSPARENT);
			needsClear = false;
		}
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// With width 400 px and strokeWidth 39 this gives 200 - 39 = 161, the shared centerline of
		// all three arcs.
		radius = getMeasuredWidth() / 2 - strokeWidth;

		SweepGradient sweepGradient = new SweepGradient(viewWidth / 2,
				viewHeight / 2, sweepColors, null); // 渐变的颜色，是个数组

		SweepGradient sweepborderGradient = new SweepGradient(viewWidth / 2,
				viewHeight / 2, borderColors, null);

		SweepGradient sweepemptyGradient = new SweepGradient(viewWidth / 2,
				viewHeight / 2, emptyColors, null); // 空白处

		// Round caps extend each arc end by half its stroke width beyond the nominal angle.
		progressPaint.setStrokeCap(Paint.Cap.ROUND); // 设置线帽

		progressPaint.setStrokeWidth(strokeWidth);

		arcRect.set(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth
				/ 2 + radius, viewHeight / 2 + radius);

		progressPaint.setShader(sweepborderGradient);
		// Start angle 180 is nine o'clock, and a 180 degree sweep runs clockwise over the top to
		// three o'clock.
		canvas.drawArc(arcRect, 180, 180, false, progressPaint);

		// At 17 dp this arc is wider than the default 13 dp border arc on the same centerline, so
		// it covers that arc unless pathWidth is set above 17 dp.
		progressPaint.setStrokeWidth((int) SFMobileUtil.dip2px(context,
				17));
		progressPaint.setShader(sweepemptyGradient);
		canvas.drawArc(arcRect, 180, 180, false, progressPaint);

		progressPaint.setStrokeWidth((int) SFMobileUtil.dip2px(context,
				18));
		progressPaint.setShader(sweepGradient);
		// The clamp writes back into the field, so after a draw getProgress returns at most max
		// even if setProgress stored more.
		if (this.progress > this.max) {
			this.progress = this.max;
		}
		// Progress 30 of max 60 sweeps 90 degrees, ending at twelve o'clock.
		canvas.drawArc(arcRect, 180, ((float) this.progress / (float) max)
				* 180, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Spec sizes are used whatever the mode, so wrap_content fills the space the parent
		// offers.
		setMeasuredDimension(width, height);
	}

	/**
	 * 重新设置
	 */

	public void reset() {
		needsClear = true;
		progress = 0;
		invalidate();
	}

	public void setAbOnProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            设置进度
	 */

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();

		if (progressListener != null) {
			// Completion is reported on every call at or above max, and onProgress receives the
			// unclamped argument.
			if (max <= this.progress) {
				progressListener.onComplete();
			} else {
				progressListener.onProgress(progress);
			}
		}
	}

	/**
	 * Overwritten by onDraw on the next draw.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}
}
