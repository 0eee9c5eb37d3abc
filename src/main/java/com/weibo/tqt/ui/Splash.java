/*
 * Splash screen that starts city location when created, opens MainActivity about 1.5 seconds after
 * each start and releases the locator when destroyed.
 */
package com.weibo.tqt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weibo.tqt.core.city.locate.CityLocateHandler;

import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.TQTApp;

/**
 * 启动界面
 *
 */
public class Splash extends Activity {

    private Handler handler = new Handler();
    private CityLocateHandler cityLocator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // The locator gets its own Handler, separate from the one that carries the delayed launch,
        // so onStop's removal leaves its messages alone.
        cityLocator = new CityLocateHandler(TQTApp.getAppContext(), new Handler());
        cityLocator.locateCity();
    }

    @Override
    protected void onStart() {
        // Each onStart posts the delayed launch again; onStop removes a pending one, so the main
        // screen opens once, and not after the user has left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startIntent = new Intent(Splash.this, MainActivity.class);
                startActivity(startIntent);
                finish();
            }
        }, Math.max(0, 1500));
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A null token removes every pending callback and message on this handler, which here is
        // only the delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with locateCity in onCreate, so the locator is released however the screen ends,
        // including when the launch runnable finishes it.
        cityLocator.release();
    }
}
