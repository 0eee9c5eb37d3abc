/*
 * Picks one of five bundled close-button images from the app's assets by the ad's height in pixels
 * and decodes it into a Bitmap. Any failure, such as a missing asset, is logged and gives null.
 */
package com.weibo.mobileads.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public final class CloseButtonLoader {
    public static synchronized Bitmap createCloseButtonBitmap(Activity activity, int adHeight) {
        Bitmap bmp = null;
        try {
        	//use the screen height when no size is given
        	DisplayMetrics dm = AdUtil.getDisplayMetrics(activity);
            int screenHeight = dm.heightPixels;
            // -1 means no height was given, so the screen height is used; on any screen taller
            // than 109 pixels that selects the 720x120 image.
            if(adHeight == -1){
            	adHeight = screenHeight;
            }
            
            AssetManager am = activity.getAssets();
            // The thresholds are upper bounds tested in order. A height of 64 fails <50 but passes
            // <65, so it gets the 320x50 image; 110 or more gets 720x120.
            if (adHeight < 50) {
                bmp = BitmapFactory.decodeStream(am.open("wbres/adclosebutton_240x40.png"));
            } else if (adHeight < 65) {
                bmp = BitmapFactory.decodeStream(am.open("wbres/adclosebutton_320x50.png"));
            } else if (adHeight < 90) {
                bmp = BitmapFactory.decodeStream(am.open("wbres/adclosebutton_480x80.png"));
            } else if (adHeight < 110) {
                bmp = BitmapFactory.decodeStream(am.open("wbres/adclosebutton_640x100.png"));
            } else{
            	bmp = BitmapFactory.decodeStream(am.open("wbres/adclosebutton_720x120.png"));
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), e);
        }
        return bmp;
    }
}
