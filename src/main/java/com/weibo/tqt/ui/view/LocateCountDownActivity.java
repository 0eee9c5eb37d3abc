/*
 * Shows a full-screen countdown of up to 20 seconds while a background thread runs a blocking
 * location lookup, then finishes with the city code as the activity result. onCreate binds the
 * remaining-time view and builds the timer, then starts both the timer and the lookup. If the
 * lookup ends first, it cancels the timer and finishes. If the timer ends first, it clears
 * locating, which the lookup checks before finishing. The back key ends early, returning a code if
 * one has arrived and a cancelled result otherwise.
 */
package com.weibo.tqt.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weibo.tqt.location.LocateManager;

import sina.mobile.tianqitongtv.R;

public class LocateCountDownActivity extends Activity {
	private static final String TAG = LocateCountDownActivity.class
			.getSimpleName();

	private TextView remainTimeView;

	private String cityCode = null; // 标记定位失败还是成功：null表示定位失败，否则定位成功。
	/**
	 * Cleared by cancelCountDown and by the timer's onFinish; the lookup thread finishes the
	 * activity only while this is still true.
	 */
	private boolean locating = false; // 正在定位。
	private CountDownTimer countDownTimer; // 倒计时器。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 隐藏状态栏，尽量显示的大些
		this.setContentView(R.layout.activity_locate_count_down);
		
		// 初始化各种view
		initViews();
		
		// 开启倒计时
		startCountDown();
		
		// 开启定位
		startLocating(this);
	}

	private void initViews() {
		remainTimeView = (TextView) findViewById(R.id.locate_remain_time);
	}

	private void startCountDown() {
		// Cancels any earlier timer first. The new timer is only created here and is started by
		// startLocating, so this must run before that method.
		cancelCountDown();
		
		countDownTimer = new CountDownTimer(20000, 1500) { // 最大20秒，间隔1.5秒
					public void onTick(long mills) {
						// Shows the remaining time in 1.5 s steps rather than seconds: 20000 ms
						// shows 13, and 3000 ms shows 2.
						remainTimeView.setText(mills / 1500 + " s");
					}

					public void onFinish() {
						locating = false;
						if (cityCode == null) {
							// 表示定位失败
							finishWithoutCity();
						} else {
							// 表示定位成功
							finishWithCity(cityCode);
						}
					}
				};

	}


	synchronized private void startLocating(final Context context) {
		countDownTimer.start();

		locating = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 异步执行定位并将城市代码保存至SharedPreferences
				final LocateManager.LocateResult result = LocateManager.locateBlocking(false);
				if (result.success) {
					// The code is stored and saved under locate_citycode even when the countdown
					// has already ended.
					cityCode = result.tqtCityCode;
					// save locate city code
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					sharedPreferences.edit().putString("locate_citycode", cityCode).commit();		
					
					if (locating) {
						// 定位成功
						cancelCountDown();
						finishWithCity(cityCode);
					}
				} else {
					if (locating) {
						// 定位失败
						cancelCountDown();
						finishWithoutCity();
					}
				}
			}

		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {   // 返回键：停止倒计时并结束
			cancelCountDown();
			// A code that arrived before the back press is still returned as a success.
			if (cityCode == null) {
				// 定位失败，以取消结束
				finishCancelled();
			} else {
				// 定位成功
				finishWithCity(cityCode);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Also clears locating, so a lookup that returns after this point does not finish the
		// activity.
		locating = false;
	}

	/**
	 * 结束并且返回城市的代码
	 * 
	 * @param code
	 *            ：返回的城市代码。
	 */
	private void finishWithCity(String code) {
		Intent data = new Intent();
		data.putExtra("AUTOLOCATE", code);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 结束并且返回定位失败
	 */
	private void finishWithoutCity() {
		Intent data = new Intent();
		// Failure still returns RESULT_OK, with an empty AUTOLOCATE extra in place of a code; only
		// the back key without a code returns RESULT_CANCELED.
		data.putExtra("AUTOLOCATE", "");
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 被取消，直接返回就可以了。
	 */
	private void finishCancelled() {
		Intent data = new Intent();
		data.putExtra("AUTOLOCATE", "");
		setResult(RESULT_CANCELED, data);
		finish();
	}

}
