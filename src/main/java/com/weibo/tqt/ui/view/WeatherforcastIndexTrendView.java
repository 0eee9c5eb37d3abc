/*
 * Draws a weather trend card as two stacked image children: a strip of day labels on top and,
 * under it, a chart of high and low temperature curves with markers, values and weather icons.
 * setTrendData stores the data and forces a rebuild. onMeasure sizes the view to a 304:130 ratio
 * from its exact width and, when that width changes, gives both children fresh bitmaps and paints
 * them on a background thread. The painting order matters: drawTrendImage sets the static scale
 * and fills the x coordinates that drawWeekLabels then uses to center each label. Points 1 to 6
 * are drawn, with slot 1 labelled yesterday and slot 2 today.
 */
package com.weibo.tqt.ui.view;

import android.app.Activity;
import android.content.Context;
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

import com.weibo.tqt.almanac.DayRecord;
import com.weibo.tqt.util.ArrayStats;
import com.weibo.tqt.util.WeatherIcons;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import sina.mobile.tianqitongtv.R;

/**
 * Needs two ImageView children, read by index in layoutImageViews, and an Activity context, which
 * onMeasure casts to.
 */
public class WeatherforcastIndexTrendView extends ViewGroup {
	/**
	 * highTemps and lowTemps hold one value per column; only indices 1 to 7 are read, so a
	 * non-null, non-empty array needs at least eight entries.
	 */
	private int[] highTemps = null;
	private int[] lowTemps = null;
	/**
	 * Daily records for the weather icons; record k is drawn at point k+1, and getIconResIds
	 * accepts at most seven.
	 */
	private DayRecord[] forecasts = null;
	/**
	 * Pixels per unit of a 304-wide design, set by drawTrendImage from the chart bitmap width and
	 * read by the other draw methods; being static, it is shared by every instance of this view.
	 */
	private static float scale;
	/**
	 * Width the bitmaps were last built for; 0 makes the next onMeasure rebuild and repaint them.
	 */
	private int lastLayoutWidth = 0;
	Context context = null;

	public WeatherforcastIndexTrendView(Context context) {
		super(context);
		this.context = context;
	}

	public WeatherforcastIndexTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WeatherforcastIndexTrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setTrendData(int[] highTemps, int[] lowTemps,
			DayRecord[] forecasts) {
		// Only a change in the high or low array triggers a rebuild; new forecasts with the same
		// temperatures are not stored.
		if (!Arrays.equals(this.highTemps, highTemps)
				|| !Arrays.equals(this.lowTemps, lowTemps)) {
			this.highTemps = highTemps;
			this.lowTemps = lowTemps;
			this.forecasts = forecasts;
			// Cleared so the next onMeasure rebuilds even when the size has not changed.
			lastLayoutWidth = 0;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getExactSize(widthMeasureSpec);
		// Keeps the 304:130 design ratio, e.g. a width of 608 gives a height of 260.
		int height = width * 130 / 304;
		setMeasuredDimension(width, height);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Nothing is drawn when the view is wider than three fifths of the display, e.g. beyond
		// 648 pixels on a 1080-pixel screen.
		if(width > (dm.widthPixels*3/5))
			return;
		// Rebuilding only on a width change keeps repeated measure passes from restarting the
		// drawing thread.
		if (lastLayoutWidth != getMeasuredWidth()) {
			layoutImageViews(width, height);
			lastLayoutWidth = getMeasuredWidth();
		}
	}

	/**
	 * Gives each child a new blank bitmap sized to its share of the height, 107/130 for the chart
	 * and 23/130 for the labels (107 and 23 when the height is 130), then paints both off the UI
	 * thread and requests a redraw once done.
	 */
	private void layoutImageViews(int width, int height) {
		final ImageView trendImage = (ImageView) getChildAt(1);
		trendImage.setImageBitmap(Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight() * 107 / 130, Bitmap.Config.ARGB_8888));
		trendImage.measure(width, height * 107 / 130);
		
		final ImageView weekImage = (ImageView) getChildAt(0);
		weekImage.setImageBitmap(Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight() * 23 / 130, Bitmap.Config.ARGB_8888));
		weekImage.measure(width, height * 23 / 130);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] xcoordTrend = new int[10];
				// The chart must be drawn first: it sets scale and writes the point x coordinates
				// that the labels are centered on.
				drawTrendImage(trendImage,xcoordTrend);
				drawWeekLabels(weekImage,xcoordTrend);
				postInvalidate();
			}
		}).start();
	}

	private void drawTrendImage(ImageView trendImage, int[] xcoordTrend) {
		BitmapDrawable trendDrawable = (BitmapDrawable) trendImage.getDrawable();
		Bitmap trendBgBitmap = trendDrawable.getBitmap();
		Canvas canvas = new Canvas(trendBgBitmap);
		// Works in the chart bitmap's own pixel size; scale maps the 304-unit design onto it.
		int width = trendDrawable.getIntrinsicWidth();
		int height = trendDrawable.getIntrinsicHeight();
		scale = (float) width / 304;
		// Passed on as the horizontal spacing between points, while temperatureTopY becomes the x
		// of point 1: with a width of 304 the points sit at x 40, 85, 130, 175, 220, 265 and 310.
		int temperatureCenterX = width * 45 / 304;
		int temperatureTopY = (int) (scale * 40);
		// Y used for any temperature above 50, the ceiling of height*37/157; a 107-pixel chart
		// gives 26.
		int defaultY = (height * 37 + 156) / 157;

		// Indices 0 and 8 are fixed anchors and 1 to 7 the data points; index 9 stays null.
		Point[] temperatureCircleCoords = new Point[10];

		// 计算最高温度点的坐标信息
		calculateHighPoints(highTemps,temperatureCircleCoords, width, height, temperatureCenterX, temperatureTopY, defaultY);
		for(int i=0;i<8;i++)
		{
			xcoordTrend[i] = temperatureCircleCoords[i].x;
		}
		if (highTemps != null) {
			// 画最高温度趋势线
			int highTemperatureLineHeight = (int) (1.5 * scale);
			drawTrendLine(canvas, temperatureCircleCoords, highTemperatureLineHeight, true);
			// 画最高温度图标
			int weatherIconWidth = (int) (8 * scale);
			drawIcons(canvas, temperatureCircleCoords,weatherIconWidth, highTemps,true);
			// 画最高温度天气小图标
			int weatherSmallIconWidth = weatherIconWidth * 2;
			// Icons for the high curve use daytime records and sit along the top edge of the
			// chart.
			drawWeatherIcons(canvas, temperatureCircleCoords,weatherSmallIconWidth, highTemps, height,true,true);
			int iconHighTemparatureDis = weatherIconWidth * 2 / 3;
			// 画最高点之上的最高温度值
			drawHighTemperatures(canvas, temperatureCircleCoords, (int) (13 * scale), iconHighTemparatureDis,
					(int) scale * 25, highTemps);
		}

		// 计算最低温度点的坐标信息
		calculateLowPoints(lowTemps,temperatureCircleCoords, width, height, temperatureCenterX, temperatureTopY, defaultY);
		for(int i=0;i<8;i++)
		{
			// The low pass computes the same x values, so this second copy leaves xcoordTrend
			// unchanged.
			xcoordTrend[i] = temperatureCircleCoords[i].x;
		}
		if (highTemps != null) {
			// 画最低温度趋势线
			int lowTemperatureLineHeight = (int) (3 * scale / 2);
			drawTrendLine(canvas, temperatureCircleCoords,lowTemperatureLineHeight, false);
			// 画最低温度图标
			int weatherIconWidth = (int) (8 * scale);
			drawIcons(canvas, temperatureCircleCoords,weatherIconWidth, lowTemps,false);
			// 画最低温度天气小图标
			int weatherSmallIconWidth = weatherIconWidth * 2;
			// Night icons sit along the bottom edge.
			drawWeatherIcons(canvas, temperatureCircleCoords,weatherSmallIconWidth, highTemps, height,false,false);
			int iconHighTemparatureDis = weatherIconWidth * 2 / 3;
			// 画最低点之下的最低温度值
			drawLowTemperatures(canvas, temperatureCircleCoords,(int) (13 * scale), iconHighTemparatureDis, (int) scale * 25,lowTemps);
		}

	}

	/**
	 * Each label is centered on its point's x, and a baseline at (text height + strip height)/2
	 * centers it vertically, e.g. 9-pixel text in a 23-pixel strip lands at 16.
	 */
	private void drawWeekLabels(ImageView weekLabelImage, int[] xcoordTrend) {
		BitmapDrawable weekDrawable = (BitmapDrawable) weekLabelImage.getDrawable();
		Bitmap weekBgBitmap = weekDrawable.getBitmap();
		Canvas canvas = new Canvas(weekBgBitmap);
		int width = weekDrawable.getIntrinsicWidth();
		int height = weekDrawable.getIntrinsicHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(scale * 10);
		paint.setColor(getResources().getColor(R.color.api_trend_weeks_color));
		String[] weeks = getWeekText();
		Rect rect = new Rect();
		Point point = new Point();
		for (int i = 1; i < 7; i++) {
			String week = weeks[i];
			paint.getTextBounds(week, 0, week.length(), rect);
			point.x = xcoordTrend[i] - (int) paint.measureText(week) / 2;
			point.y = (rect.height() + height) / 2;
			canvas.drawText(week, point.x, point.y, paint);
		}
	}

	/**
	 * Slot 1 is yesterday, 2 today and 3 to 7 the next five weekday names; slot 0 stays null.
	 */
	private String[] getWeekText() {
		String[] weeks = new String[8];
		// 当前系统时间（中国地区设置）
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		int localweek = 0;
		int weekNum;
		weeks[2] = getResources().getString(R.string.today);
		weeks[1] = getResources().getString(R.string.yesterday);
		for (int i = 3; i <= 7; i++) {
			// Maps slot i to the day i-2 days ahead, with 0 standing for Saturday: on a Friday (6)
			// slot 3 gives 14 % 7 = 0, Saturday, and on a Saturday (7) it gives 15 % 7 = 1,
			// Sunday.
			localweek = (weekday - 2 + i + 7) % 7;// 2表示周一,3表示周二
			switch (localweek) {
			case 1:
				weekNum = R.string.sunday;
				break;
			case 2:
				weekNum = R.string.monday;
				break;
			case 3:
				weekNum = R.string.tuesday;
				break;
			case 4:
				weekNum = R.string.wednesday;
				break;
			case 5:
				weekNum = R.string.thursday;
				break;
			case 6:
				weekNum = R.string.friday;
				break;
			default:
				weekNum = R.string.saturday;
				break;
			}
			weeks[i] = getResources().getString(weekNum);
		}
		return weeks;
	}

	/**
	 * Each value is a degree label centered above its point by iconHighTemparatureDis; today's
	 * label at index 2 is 1.5 times larger.
	 */
	private void drawHighTemperatures(Canvas canvas, Point[] temperatureCircleCoords, int highTemperatureTextHeight, int iconHighTemparatureDis, int defaultY,
			int[] highTemps) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.api_trend_text_color));
		paint.setShadowLayer(scale, scale, scale, 0x24000000);
		Rect rect = new Rect();
		Point point = new Point();
		for (int i = 1; i < 7; i++) {
			if (i == 2) { // 为了[今天]字体大些
				paint.setTextSize(highTemperatureTextHeight * 1.5F);
			} else {
				paint.setTextSize(highTemperatureTextHeight);
			}
			String label = String.valueOf(highTemps[i]) + "°";
			paint.getTextBounds(label, 0, label.length(), rect);
			point.x = temperatureCircleCoords[i].x - (int)paint.measureText(label) / 2;
			point.y = temperatureCircleCoords[i].y - iconHighTemparatureDis;
			canvas.drawText(label, point.x, point.y, paint);
		}
	}

	private void drawLowTemperatures(Canvas canvas, Point[] temperatureCircleCoords,
			int highTemperatureTextHeight, int iconHighTemparatureDis,
			int defaultY, int[] lowTemps) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.api_trend_text_color));
		paint.setShadowLayer(scale, scale, scale, 0x24000000);
		Rect rect = new Rect();
		Point point = new Point();
		for (int i = 1; i < 7; i++) {
			if (i == 2) { // 为了[今天]字体大些
				paint.setTextSize(highTemperatureTextHeight * 1.5F);
			} else {
				paint.setTextSize(highTemperatureTextHeight);
			}
			String label = String.valueOf(lowTemps[i]) + "°";
			paint.getTextBounds(label, 0, label.length(), rect);
			point.x = temperatureCircleCoords[i].x - (int)paint.measureText(label) / 2;
			// The text height is added because y is the text baseline, so the label starts below
			// the marker instead of covering it.
			point.y = temperatureCircleCoords[i].y + iconHighTemparatureDis + highTemperatureTextHeight;
			canvas.drawText(label, point.x, point.y, paint);
		}
	}

	/**
	 * Draws nothing without forecasts; otherwise icon k from getIconResIds goes at point k+1,
	 * centered on its x.
	 */
	private void drawWeatherIcons(Canvas canvas, Point[] temperatureCircleCoords, int iconWidth, int[] highTemps, int height,boolean isHigh,boolean isAM) {
		if(forecasts == null || forecasts.length == 0){
			return;
		}
		Rect src = new Rect(0, 0, iconWidth, iconWidth);
		Point point = new Point(iconWidth / 2, iconWidth / 2);
		
		// Low icons rest on the bottom edge, e.g. 16-pixel icons in a 107-pixel chart start at y
		// 91.
		int baseDis = isHigh?0:(height-iconWidth);
		int[] icons=getIconResIds(forecasts,isAM);
		// 只显示中间 六条线 的天气图标
		for (int i = 1; i < 7; i++) {
			Drawable weatherIcon = getResources().getDrawable(icons[i - 1]);
			src.offsetTo(temperatureCircleCoords[i].x - point.x, baseDis);
			weatherIcon.setBounds(src);
			weatherIcon.draw(canvas);
		}
		
	}
	
	/**
	 * Centers a square marker on each point 1 to 6; index 2 (today) gets the current-day drawable,
	 * and isAM picks day or night art.
	 */
	private void drawIcons(Canvas canvas, Point[] temperatureCircleCoords, int weatherIconWidth, int[] temperatures,boolean isAM) {
		Rect src = new Rect(0, 0, weatherIconWidth, weatherIconWidth);
		Point point = new Point(weatherIconWidth / 2, weatherIconWidth / 2);
		
		// 只显示中间 六条线 的天气图标
		for (int i = 1; i < 7; i++) {
			boolean first = i == 2;
			Drawable icon = getIconDrawable(temperatures[i], first,isAM);
			src.offsetTo(temperatureCircleCoords[i].x - point.x, temperatureCircleCoords[i].y - point.y);
			icon.setBounds(src);
			icon.draw(canvas);

		}

	}

	private Drawable getIconDrawable(int iconIndex, boolean first,boolean isAM) {
		if (isAM) {
			return getResources().getDrawable(
					first ? R.drawable.home_weathercureve_day_current : R.drawable.home_weathercureve_day_other);
		} else {
			return getResources().getDrawable(
					first ? R.drawable.home_weathercureve_night_current
							: R.drawable.home_weathercureve_night_other);
		}
	}

	/**
	 * Joins points 1 to 6 with five segments; the two segments touching point 2 stop 2*scale short
	 * of it on either side, leaving a gap at today's point.
	 */
	private void drawTrendLine(Canvas canvas, Point[] temperatureCircleCoords,
			int lineWidth, boolean isHighTemperatureLine) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);
		if (isHighTemperatureLine)
			paint.setColor(getResources().getColor(
					R.color.weather_trend_high_temeprature_line));
		else
			paint.setColor(getResources().getColor(
					R.color.weather_trend_low_temeprature_line));
		paint.setShadowLayer(1, scale, scale, 0x24000000);

		for (int i = 2; i < 7; i++) {
			if (i == 2) {
				canvas.drawLine(temperatureCircleCoords[i - 1].x,
						temperatureCircleCoords[i - 1].y,
						temperatureCircleCoords[i].x - (int) (16 * scale / 8),
						temperatureCircleCoords[i].y, paint);
			} else if (i == 3) {
				canvas.drawLine(temperatureCircleCoords[i - 1].x
						+ (int) (16 * scale / 8), temperatureCircleCoords[i - 1].y,
						temperatureCircleCoords[i].x, temperatureCircleCoords[i].y,
						paint);
			} else {
				canvas.drawLine(temperatureCircleCoords[i - 1].x, temperatureCircleCoords[i - 1].y,
						temperatureCircleCoords[i].x, temperatureCircleCoords[i].y,
						paint);
			}
		}

	}

	/**
	 * Rebuilds every Point from scratch, so the low pass never inherits y values from the high
	 * pass; without temperature data every y stays 0.
	 */
	private static void calculateHighPoints(int[] temperatures,
			Point[] temperatureCircleCoords, int width, int height,
			int temparatureDis, int topMargin, int defaultY) {
		temperatureCircleCoords[0] = new Point(0, height);
		temperatureCircleCoords[8] = new Point(width, 0);
		temperatureCircleCoords[1] = new Point(topMargin, 0);
		for (int i = 2; i < 8; i++) {
			temperatureCircleCoords[i] = new Point(
					temperatureCircleCoords[i - 1].x + temparatureDis, 0);
		}
		if (temperatures != null && temperatures.length > 0) {
			// Min and range come from indices 1 to 7 only, and the loop below reads
			// temperatures[7], so a shorter array throws ArrayIndexOutOfBoundsException.
			int[] temperatureArray = Arrays.copyOfRange(temperatures, 1, 8);
			int range = ArrayStats.range(temperatureArray);
			int min = ArrayStats.min(temperatureArray);
			for (int i = 1; i < 8; i++) {
				// Values above 50 sit at defaultY instead of on the curve; otherwise, in a
				// 107-pixel chart with values 20 to 30 the step is 13 / 10 = 1, so 30 lands at 53
				// - 6 - 10 = 37 and 20 at 47.
				if(temperatures[i] <= 50)
				{
					// Higher values sit higher; the integer division (height/8)/range is done
					// before the multiply. Equal values (range 0) lie on one flat line, and a
					// range above height/8 gives a step of 0, making the curve flat.
					temperatureCircleCoords[i].y = height/2 - height/16 -(height / 8) / Math.max(range, 1)
						* (temperatures[i] - min);
				}
				else
				{
					temperatureCircleCoords[i].y = defaultY;
				}
			}
		}
	}

	/**
	 * Same x layout as calculateHighPoints, but y grows with the gap below the maximum, so the
	 * warmest low sits at height/2 + height/16, which is 59 in a 107-pixel chart.
	 */
	private static void calculateLowPoints(int[] temperatures,
			Point[] temperatureCircleCoords, int width, int height,
			int temparatureDis, int topMargin, int defaultY) {
		temperatureCircleCoords[0] = new Point(0, height);
		temperatureCircleCoords[8] = new Point(width, 0);
		temperatureCircleCoords[1] = new Point(topMargin, 0);
		for (int i = 2; i < 8; i++) {
			temperatureCircleCoords[i] = new Point(
					temperatureCircleCoords[i - 1].x + temparatureDis, 0);
		}
		if (temperatures != null && temperatures.length > 0) {
			int[] temperatureArray = Arrays.copyOfRange(temperatures, 1, 8);
			int range = ArrayStats.range(temperatureArray);
			int max = ArrayStats.max(temperatureArray);
			for (int i = 1; i < 8; i++) {
				if(temperatures[i] <= 50)
				{
					// Lower values sit lower, mirroring the high curve below the middle; equal
					// values and the rounding limit are handled as there.
					temperatureCircleCoords[i].y = height/2 + height/16 +  (height / 8) / Math.max(range, 1)
						* (max - temperatures[i]);
				}
				else
				{
					temperatureCircleCoords[i].y = defaultY;
				}
			}
		}
	}

	/**
	 * Rejects any width spec that is not EXACTLY, such as one from wrap_content, because the
	 * height is derived from the width.
	 */
	private static int getExactSize(int val) {
		if (MeasureSpec.getMode(val) != MeasureSpec.EXACTLY)
			throw new UnsupportedOperationException(
					"The android:layout_width should be specified to Match_Parent");
		return MeasureSpec.getSize(val);
	}

	/**
	 * Stacks children top to bottom at their measured sizes, so child 0, the label strip, sits
	 * above child 1, the chart.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 子视图自上而下依次排列
		final int count = getChildCount();
		int bottom = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			layoutChild(view, 0, bottom, width, height);
			bottom += height;
		}
	}

	private static void layoutChild(View view, int x, int y, int width,
			int height) {
		view.layout(x, y, x + width, y + height);
	}

	/**
	 * Always returns seven slots; more than seven records throw ArrayIndexOutOfBoundsException,
	 * and slots past the record count stay 0.
	 */
	private int[] getIconResIds(DayRecord[] dailyForecasts, boolean isDay) {
		int[] iconIds = new int[7];
		for (int i = 0; i < dailyForecasts.length; i++)
			iconIds[i] = getIconResId(dailyForecasts[i], isDay, i);
		return iconIds;
	}

	private int getIconResId(DayRecord record, boolean isDay, int i) {
		// isDay chooses whether the icon comes from getDayIcon or getNightIcon.
		int iconIndex = isDay ? WeatherIcons.getIconResId(record.getDayIcon(),
				1, getResources()) : WeatherIcons.getIconResId(
				record.getNightIcon(), 1, getResources());
		return iconIndex;
	}
}
