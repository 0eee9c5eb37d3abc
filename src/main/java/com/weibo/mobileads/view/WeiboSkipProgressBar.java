/*
 * Draws a round skip button labeled 跳过 on a transparent SurfaceView placed on top of its window.
 * When the surface is created, a new thread draws the normal button once. A touch-down redraws the
 * button in the pressed color and reports onSkip(true). Every touch event then ends by drawing the
 * normal button again. Drawing goes through lockCanvas, and nothing is drawn when it returns null.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WeiboSkipProgressBar extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder holder = null;

	private float centerX;
	private float centerY;
	private Paint p = new Paint();
	private Canvas canvas;
	private Context context;
	
	private SkipListener skipListener = null;

	public WeiboSkipProgressBar(Context context) {
		this(context, null);
	}

	public WeiboSkipProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initCenter(context);
		holder = getHolder();// 获得surfaceHolder引用
		// Z-order on top plus an RGBA surface format let the cleared areas stay transparent over
		// what lies beneath.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(this);
	}
	
	/**
	 * Rounds to the nearest pixel: 34 dp at density 3.0 gives 102.5, which the cast turns into 102
	 * px.
	 */
	public int dpToPx(Context context, float dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * density + 0.5f);
	}

	private void drawButton() {
		p.setAntiAlias(true);  // 开启抗锯齿
		canvas = holder.lockCanvas(null);// 关键:获取画布
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// 灰色圈圈
			p.setARGB(77, 0, 0, 0);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(dpToPx(context,2));
			// Integer division halves the diameter. At density 2.0, 34 dp is 68 px, a radius of
			// 34; the filled button below is 64 px, a radius of 32, which leaves a visible ring.
			canvas.drawCircle(centerX, centerY, dpToPx(context,34) / 2, p);
			// 按钮
			p.setARGB(204, 255, 255, 255);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(0);
			canvas.drawCircle(centerX, centerY, dpToPx(context, 32) / 2, p);
			//文字
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(0);
			p.setTextSize(dpToPx(context, 12));
			p.setARGB(0xFF, 0x9A, 0x9A, 0x9A);
			canvas.drawText("跳过", centerX-dpToPx(context, 11), centerY+dpToPx(context, 4.5f),
					p);
			holder.unlockCanvasAndPost(canvas);// 关键:释放锁
		}
	}

	private void initCenter(Context context) {
		// The button is centered in a 42 dp square measured from the top-left corner of the
		// surface.
		centerX = dpToPx(context, 42) / 2;
		centerY = dpToPx(context, 42) / 2;
	}

	/**
	 * Draws the same as drawButton, except that the fill is a darker gray to show the press.
	 */
	private void drawPressedButton() {
		p.setAntiAlias(true);
		canvas = holder.lockCanvas(null);// 关键:获取画布
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// 灰色圈圈
			p.setARGB(77, 0, 0, 0);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(dpToPx(context,2));
			canvas.drawCircle(centerX, centerY, dpToPx(context,34) / 2, p);
			// 按钮
			p.setARGB(204, 220, 220, 220);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(0);
			canvas.drawCircle(centerX, centerY, dpToPx(context, 32) / 2, p);
			//文字
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(0);
			p.setTextSize(dpToPx(context, 12));
			p.setARGB(0xFF, 0x9A, 0x9A, 0x9A);
			canvas.drawText("跳过", centerX-dpToPx(context, 11), centerY+dpToPx(context, 4.5f),
					p);
			holder.unlockCanvasAndPost(canvas);// 关键:释放锁
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		p.setARGB(0xFF, 0x9A, 0x9A, 0x9A);
		p.setAntiAlias(true);  // 开启抗锯齿
		p.setStyle(Paint.Style.STROKE);
		// The first draw runs on a new thread; a SurfaceView canvas can be locked off the UI
		// thread.
		new Thread(this).start();// 启动线程
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	public void setSkipListener(SkipListener listener){
		this.skipListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The skip fires on press, not on release, so onSkip(true) is reported as soon as the
		// finger goes down.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			drawPressedButton();
			if (skipListener != null){
				skipListener.onSkip(true);
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			
		}
		// Every touch action, including the DOWN just handled, ends by drawing the normal button,
		// so the pressed look only lasts a moment.
		drawButton();
		return true;
	}

	@Override
	public void run() {
		drawButton();
	}

}
