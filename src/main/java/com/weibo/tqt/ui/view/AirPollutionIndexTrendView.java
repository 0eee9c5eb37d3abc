/*
 * Draws a seven-day air pollution index trend as two stacked ImageView children backed by bitmaps:
 * a curve with dots and value labels, and a row of weekday labels. setAirPollutionIndexValues
 * stores the values and requests layout, and onMeasure fixes the height from the width at a
 * 304:180 ratio. When the width is at most half the display width and has changed, onMeasure gives
 * each child a fresh bitmap and starts a thread. That thread draws the curve first, because doing
 * so fills the x positions and the static scale that the weekday row reads, then calls
 * postInvalidate. onLayout stacks the children top to bottom.
 */
package com.weibo.tqt.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weibo.tqt.util.ArrayStats;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import sina.mobile.tianqitongtv.R;

public class AirPollutionIndexTrendView extends ViewGroup {
	/**
	 * Only indices 1 to 7 are drawn, with 7 being today; a non-null array therefore needs at least
	 * eight entries.
	 */
	private int[] values = null;
	/**
	 * Zero makes the next qualifying onMeasure redraw; the setter resets it whenever the values
	 * change.
	 */
	private int lastMeasuredWidth = 0; // 上一次measure后的宽度。
	private Context context = null;
	/**
	 * Set to width / 304 by drawCurveAndDots on the drawing thread and read by the later draw
	 * steps; being static, it is shared by every instance.
	 */
	private static float scale ;  //这个值会随着layout的情况不同而发生变化。摆放XML时要注意！
	
	public AirPollutionIndexTrendView(Context context) {
		super(context);
		this.context = context;
		
	}

	public AirPollutionIndexTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AirPollutionIndexTrendView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setAirPollutionIndexValues(int[] values) {
		// Arrays.equals treats two nulls as equal, so passing the same contents again causes no
		// relayout or redraw.
		if(!Arrays.equals(this.values, values)){
			this.values = values;
			this.lastMeasuredWidth = 0;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getExactWidth(widthMeasureSpec);
		int height = width * 180 / 304; // 上面的总高度为180像素，总宽度为304像素
		this.setMeasuredDimension(width, height);
		
		// The context must be an Activity, or the cast below throws ClassCastException.
		DisplayMetrics d = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(d);
		
		// 只考虑半屏显示和全屏显示的情况
		if ( !(width <= d.widthPixels / 2) || (lastMeasuredWidth == getMeasuredWidth()) ) {
			return;
		}
		// Reached only for a width of at most half the display that differs from the last prepared
		// width, e.g. a 540 px view on a 1080 px display.
		prepareCurveImages(width, height);
		lastMeasuredWidth = getMeasuredWidth();
	}

	private void prepareCurveImages( int width, int height) {
		// Child 0 must be the curve ImageView and child 1 the weekday ImageView. Each gets a new
		// ARGB_8888 bitmap sized to its share of the height, 147/180 and 33/180: for a 180 px view
		// that is 147 px and 33 px.
		final ImageView curveView = (ImageView) getChildAt(0);
		int curveViewHeight = height * 147 / 180;
		curveView.setImageBitmap(Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight() * 147 / 180,
				Bitmap.Config.ARGB_8888));
		curveView.measure(width, curveViewHeight);
		
		final ImageView weekView = (ImageView) getChildAt(1);
		int weekViewHeight = height * 33 / 180;
		weekView.setImageBitmap(Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight() * 33 / 180,
				Bitmap.Config.ARGB_8888));
		weekView.measure(width, weekViewHeight);
		
		// 异步计算曲线和星期中的字样。
		// 给weekView用的坐标在给curveView计算的时候就会用到，所以用一个单独的线程按照从curveView到weekView的顺序做。
		new Thread(new Runnable(){
			@Override
			public void run() {
				// drawCurveAndDots fills entries 0 to 7 and drawWeekLabels reads entries 1 to 7.
				int[] xs = new int[10];
				
				drawCurveAndDots(curveView, xs);
				drawWeekLabels(weekView, xs);
				
				// postInvalidate is used because this runs off the UI thread.
				AirPollutionIndexTrendView.this.postInvalidate();
			}
		}).start();
		
	}
	
	/**
	 * 在星期栏中写星期几
	 * @param weekView
	 * @param xs new int[10];
	 */
	private void drawWeekLabels(ImageView weekView, int[] xs) {
		BitmapDrawable drawable = (BitmapDrawable) weekView.getDrawable();
		Bitmap backBitmap = drawable.getBitmap();
		Canvas canvas = new Canvas(backBitmap);
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		
		// 画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// scale comes from drawCurveAndDots, so this must run after it; at scale 1 the text is 15
		// px.
		paint.setTextSize(15 * scale);
		paint.setColor(getResources().getColor(R.color.api_trend_weeks_color));

		// "星期"字符串, 下标1-5 是星期几；6 是昨天，7 是今天
		String[] weeks = getWeekText();
		
		Rect tmpRect = new Rect();
		Point tmp = new Point();
		for (int i = 1; i < 8; i++) {
			
			String week = weeks[i];
			paint.getTextBounds(week, 0, week.length(), tmpRect);// 字符宽高
			// Centres each label on its day's x and vertically in the row: with a 33 px row and 11
			// px high text, the baseline sits at (11 + 33) / 2 = 22.
			tmp.x = xs[i] - tmpRect.width() / 2;
			tmp.y = (tmpRect.height() + height) / 2;
			canvas.drawText(week, tmp.x, tmp.y, paint);
		}
		
	}

	/**
	 * 动态计算出一周中每天应该显示的文字。
	 * @return：返回一周中每天应该显示的文字。
	 */
	private String[] getWeekText() {
		// Index 0 is unused. Example: today is Wednesday, w = 4. For i = 5, (4 - 7 + 5 + 7) % 7 =
		// 2, Monday, and for i = 1 it gives 5, Thursday. So slots 1 to 5 run from six days ago to
		// two days ago, followed by yesterday and today.
		String[] weeks = new String[8];
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// year holds the DAY_OF_WEEK field id, so w runs from 1 (Sunday) to 7 (Saturday).
		int year = Calendar.DAY_OF_WEEK;
		int w = calendar.get(year) ;
		weeks[7] = getResources().getString(R.string.today);
		weeks[6] = getResources().getString(R.string.yesterday);
		for (int i = 5; i >= 1; i--) {
			int weekTextId;
			// Adding 7 keeps the sum non-negative; a remainder of 0 means Saturday.
			switch ((w - 7 + i + 7) % 7) {
				case 1:
					weekTextId = R.string.sunday;
					break;
				case 2:
					weekTextId = R.string.monday;
					break;
				case 3:
					weekTextId = R.string.tuesday;
					break;
				case 4:
					weekTextId = R.string.wednesday;
					break;
				case 5:
					weekTextId = R.string.thursday;
					break;
				case 6:
					weekTextId = R.string.friday;
					break;
				case 0:
				default:
					weekTextId = R.string.saturday;
					break;	
			}
			weeks[i] = getResources().getString(weekTextId);
		}
		return weeks;
	}

	private void drawCurveAndDots(ImageView curveView, int[] xs) {
		BitmapDrawable drawable = (BitmapDrawable) curveView.getDrawable();
		Bitmap backBitmap = drawable.getBitmap();
		Canvas canvas = new Canvas(backBitmap);
		
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Geometry follows a 304 px wide layout: at width 608, scale is 2, days are 608 * 41 / 304
		// = 82 px apart, and the first dot sits 60 px from the left.
		scale = width / 304f;
		int hDelta = (width * 41) / 304 ;   // hDelta: 每天之间的横向距离
		float vDelta = height / 157f;
		int left = (int) (30 * scale); // 最左的点到左边的距离
		// Rounds height * 37 / 147 up; for a 147 px bitmap it gives 37.
		int margin = (height * 37 + 146) / 147;

		Point[] points = new Point[10];
		
		// 根据空气污染指数的值算坐标
		int[] tmp = values;
		// Points are computed even with null values so the weekday x positions exist; their y then
		// stays 0.
		computePoints(tmp, points, width, height, hDelta, left, margin);
		// Point 0 is the left edge and points 1 to 7 are the days.
		for (int i = 0; i < 8; i++) {
			xs[i] = points[i].x;
		}

		// 没有数据时不画曲线
		if(values != null){
		
			// 画实线
			drawCurveLine(canvas, points, (int) (3.0f * scale));
			
			// 画圆点
			int dotSize = (int)(16.0f * scale);
			drawDots(canvas, points, dotSize);
			
			// 写数字
			int textSize = (int) (13.0f * scale);
			// Overrides the vertical margin with the label offset.
			margin = (int) (scale * 25);
			drawValueLabels(canvas, points, textSize, dotSize, margin) ;
		}
		
	}
	
	private void drawValueLabels(Canvas canvas, Point[] points, int textSize,
			int dotSize, int margin) {
		// 写数字
		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize( textSize);
		textPaint.setColor(getResources().getColor(R.color.api_trend_text_color));
		textPaint.setShadowLayer(1.0f*scale, 1.0f*scale, 1.0f*scale, 0x24000000);
		
		Rect rect = new Rect();
		Point tmpPoint = new Point();
		
		for (int i = 1; i < 8; i++) {
			if(i == 7){
				// Today's label is 1.5 times larger and raised 1.5 times as far above its dot,
				// e.g. 37 px instead of 25 at scale 1.
				textPaint.setTextSize(textSize * 1.5f );
				tmpPoint.y = points[i].y - (int) (1.5 * margin);
			}else{
				textPaint.setTextSize(textSize);
				tmpPoint.y = points[i].y - margin;
			}
			String value = String.valueOf(values[i]);
			textPaint.getTextBounds(value, 0, value.length(), rect);
			// Centres the text horizontally on its dot using its advance width.
			tmpPoint.x = points[i].x
					- (int)textPaint.measureText(value) / 2;

			canvas.drawText(value, tmpPoint.x, tmpPoint.y, textPaint);
		}
	}
	
	/**
	 * 每段曲线上的数字前面应该有个圈圈，这个圈圈就是在这画的
	 * @param canvas：表示画曲线的画布
	 * @param points：每个点的坐标
	 * @param dotSize：圈圈的直径大小，单位像素。
	 */
	private void drawDots(Canvas canvas, Point[] points, int dotSize) {
		// dotRect keeps the dot's size, while offsetTo moves its top-left corner so that each dot
		// is centred on its point.
		Rect dotRect = new Rect(0, 0, dotSize, dotSize);
		Point dotCorner = new Point(dotSize / 2, dotSize / 2);
		
		for (int i = 1; i < 8; i++) {
			boolean isToday = (i==7);
			Drawable drawable = getDotDrawable(values[i], isToday);
			
			// 偏移的坐标
			int x = points[i].x - dotCorner.x;
			int y = points[i].y - dotCorner.y;
			dotRect.offsetTo(x, y);// 偏移到points指定的点
			drawable.setBounds(dotRect);
			drawable.draw(canvas);
		}
	}
	
	/**
	 * 得到曲线点前面的点的图标
	 * @param value：曲线点对应的值
	 * @param isToday：是否是今天
	 * @return drawable
	 */
	private Drawable getDotDrawable(int value, boolean isToday) {
		Resources res = getResources();
		// Only isToday chooses the image: today gets its own dot, and every other day shares one.
		return res.getDrawable(isToday?R.drawable.api_curve_dot_today:R.drawable.api_curve_dot_otherday);
	}
	
	private void drawCurveLine(Canvas canvas, Point[] points, int curveWidth) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(curveWidth);
		paint.setColor(getResources().getColor(R.color.api_trend_line_color));
		paint.setShadowLayer(1.0f, 1.0f*scale, 1.0f*scale, 0x24000000);
		// Joins day points 1 to 7 with six straight segments; points 0 and 8 are not drawn.
		for (int i = 2; i < 8; i++) {
			canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x,
					points[i].y, paint);
		}
	}

	/**
	 * 根据空气污染指数的值算坐标点，对各个坐标点的y坐标赋值。
	 * @param values：空气污染指数的值
	 * @param points：根据空气污染指数算出的点的坐标
	 * @param width：画布的宽度
	 * @param height：画布的高度
	 * @param hDelta：horizental delta，每天之间的距离,
	 * @param left：最左的点到左边的距离
	 * @param margin：最大值/最小值到顶端/底部的距离
	 */
	private static void computePoints(int[] values, Point[] points, int width,	int height, int hDelta, int left, int margin) {
		// Points 0 and 8 sit at the bottom-left and top-right corners. Points 1 to 7 start left px
		// from the edge and step hDelta apart, e.g. 30, 71 and so on up to 276 at width 304.
		points[0] = new Point(0, height);
		points[8] = new Point(width, 0);
		points[1] = new Point(left, 0);// y暂时占位用的
		for (int i = 2; i < 8; i++) {
			points[i] = new Point(points[i - 1].x + hDelta, 0);
		}
		// 根据空气污染指数算
		if (values != null && values.length > 0) {
			// Copies entries 1 to 7, so the minimum and range cover only the drawn days.
			int[] tmpArray = Arrays.copyOfRange(values, 1, 8);
			int range = ArrayStats.range(tmpArray);
			int minValue = ArrayStats.min(tmpArray);
			for (int i = 1; i < 8; i++) {
				// 超过500的值固定画在顶端
				if(values[i] <= 500){
					// With a 147 px bitmap, margin 37 and scale 1, the minimum maps to y = 147 -
					// 37 + 8 = 118, and a value a full range above it maps to 118 - 73 = 45. When
					// all values are equal, every point sits at 147 - 37 = 110.
					if (range != 0) {
						// value越大点越高
						points[i].y = (height - margin +  (int)(16.0f*scale)/2)- ((height - margin * 2) * (values[i] - minValue) / range);
					} else {
						points[i].y = height - margin;
					}
				} else{
					points[i].y = margin;
				}
			}
		}
	}
	
	/**
	 * Only an exact width is accepted, as from match_parent or a fixed size, because the height is
	 * derived from it; any other mode throws.
	 */
	private static int getExactWidth(int widthMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			return width;
		} else {
			throw new UnsupportedOperationException(
					"The android:layout_width should be specified to Match_Parent");
		}
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		
		// Each child starts at x = 0 directly below the previous one, at the size measured in
		// prepareCurveImages.
		int x = 0, y = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			layoutChild(child, x, y, width, height);
			x = 0;
			y += height;
		}
	}

	private static void layoutChild(View view, int x, int y, int width,
			int height) {
		view.layout(x, y, x + width, y + height);
	}

	
}
