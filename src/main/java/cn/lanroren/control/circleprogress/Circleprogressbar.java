/*
 * Draws a circular progress ring: a flat-colored full track, a thin border line just outside and
 * just inside it, and an arc that starts at twelve o'clock and sweeps clockwise in proportion to
 * progress/max. Colors and sizes come from the Circle styleable attributes in the constructor,
 * while onDraw recomputes the geometry from the measured width on every pass. setProgress stores
 * the value, requests a redraw and synchronously tells the optional listener whether the value has
 * reached max; reset zeroes progress and redraws.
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

public class Circleprogressbar extends View {

	// 进度
	private int progress = 0;
	// 最大值
	private int max = 100;
	// 背景画笔
	private Paint backgroundPaint = null;
	// 进度画笔
	private Paint progressPaint = null;
	// 颜色
	private int[] sweepColors; // 绘制一圈的颜色
	private int emptyColor = 0xffdadada; // 空白处的颜色
	private int borderColor = 0xffd2d1c4; // 外环阴影的颜色

	// 所有界面的宽和高
	private int viewWidth;
	private int viewHeight;
	/**
	 * Width in pixels of the track and progress stroke, and also the inset between the view edge
	 * and the ring's centerline.
	 */
	private int strokeWidth;
	// 半径
	private int radius = 120;
	private float borderWidth = 0.5f;

	// 进程监听
	private ProgressListener progressListener = null;
	// 一个RectF对象
	private RectF arcRect;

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

	public Circleprogressbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
		// All three gradient stops read the same attribute, so the sweep gradient renders as a
		// single solid color.
		sweepColors = new int[] { a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00), a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00),
				a.getColor(R.styleable.Circle_sweepColor, 0xffff9c00) };
		emptyColor = a.getColor(R.styleable.Circle_emptyColor, 0xffdadada);
		borderColor = a.getColor(R.styleable.Circle_borderColor, 0xffd2d1c4);
		strokeWidth = (int) a.getDimension(R.styleable.Circle_pathWidth, SFMobileUtil.dip2px(context, 15));
		radius = (int) a.getDimension(R.styleable.Circle_radius, SFMobileUtil.dip2px(context, 30));
		// When the attribute is absent, the field initializer's 0.5 px stays in effect.
		borderWidth = a.getDimension(R.styleable.Circle_borderWidth1, borderWidth);
		a.recycle();

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		// setFlags replaces the whole flag set, so it has to come before setDither or the dither
		// flag would be cleared.
		backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setDither(true);
		backgroundPaint.setStrokeJoin(Paint.Join.ROUND);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setDither(true);
		progressPaint.setStrokeJoin(Paint.Join.ROUND); 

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
		// Radius is recomputed here on every draw, so a value from setRadius or the radius
		// attribute lasts only until the next draw; e.g. width 300 px with strokeWidth 45 gives
		// 150 - 45 = 105.
		radius = getMeasuredWidth() / 2 - strokeWidth;
		
		// -----------------绘制背影-----------------------------
		backgroundPaint.setColor(emptyColor);
		backgroundPaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, backgroundPaint);

		// -----------------绘制阴影-----------------------------
		backgroundPaint.setStrokeWidth(borderWidth);
		backgroundPaint.setColor(borderColor);
		// The two border circles sit on the track's outer and inner edges: with radius 105,
		// strokeWidth 45 and border 0.5 they land at 105 + 22 + 0.5 = 127.5 and 105 - 22 - 0.5 =
		// 82.5, since strokeWidth / 2 is integer division.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius + strokeWidth / 2 + borderWidth, backgroundPaint);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - strokeWidth / 2 - borderWidth, backgroundPaint);

		// -----------------绘制进度-----------------------------
		SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, sweepColors, null); // 渐变的颜色，是个数组
		progressPaint.setShader(sweepGradient);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(strokeWidth);
		arcRect.set(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius, viewHeight / 2 + radius);

		// Start angle -90 is twelve o'clock, so progress 25 of max 100 sweeps 90 degrees to three
		// o'clock. Progress is not clamped here, and a sweep of 360 or more draws the whole
		// circle; max 0 gives an infinite or NaN sweep from the float division.
		canvas.drawArc(arcRect, -90, ((float) progress / (float) max) * 360, false, progressPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Spec sizes are taken whatever the mode, so wrap_content fills the space the parent
		// offers.
		int heightRect = MeasureSpec.getSize(heightMeasureSpec);
		int widthRect = MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(widthRect, heightRect);

	}

	/**
	 * 重新设置
	 */
	public void reset() {
		// One-shot flag, consumed and cleared by the next onDraw.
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
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();

		if (progressListener != null) {
			// Any value at or above max reports completion, on every such call and not just the
			// first.
			if (max <= this.progress) {
				progressListener.onComplete();
			} else {
				progressListener.onProgress(progress);
			}
		}
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

}
