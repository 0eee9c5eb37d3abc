/*
 * Handles touches for one click region of a flash ad. On press it records the start point and, if
 * the region has a clicked-state file, loads the pressed HTML into the click web view. On release
 * it loads the normal HTML and reports the click unless the finger moved past the threshold. All
 * gesture state lives in FlashClickView fields: touchHandled, clickEnabled and the down and up
 * coordinates. Despite its name, clickEnabled true means the gesture turned into a drag.
 */
package com.weibo.mobileads.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.mobileads.model.AdInfo;

class FlashClickTouchListener implements View.OnTouchListener {

    final FlashClickView clickView;
    final AdInfo.AdClickRects clickInfo;
    final FlashClickView.ClickWebView clickWebView;
    final String downBaseUrl;
    final String downHtml;
    final String upBaseUrl;
    final String upHtml;

    FlashClickTouchListener(FlashClickView clickView, AdInfo.AdClickRects cs, FlashClickView.ClickWebView wv,
            String downBaseUrl, String downHtml, String upBaseUrl, String upHtml) {
        this.clickView = clickView;
        clickInfo = cs;
        clickWebView = wv;
        this.downBaseUrl = downBaseUrl;
        this.downHtml = downHtml;
        this.upBaseUrl = upBaseUrl;
        this.upHtml = upHtml;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While touchHandled is set, every event is consumed with no effect, so a second tap
        // cannot report another click.
        if (clickView.touchHandled) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new press clears the drag flag, so each gesture starts as a possible click.
                clickView.clickEnabled = false;
                clickView.downX = event.getX();
                clickView.downY = event.getY();

                String clickFileName = clickInfo.getClickedFileName();
                if (!TextUtils.isEmpty(clickFileName)) {
                    clickWebView.loadDataWithBaseURL(downBaseUrl, downHtml, "text/html",
                            "utf-8", null);
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                clickWebView.loadDataWithBaseURL(upBaseUrl, upHtml,
                        "text/html", "utf-8", null);
                // Only a gesture that never crossed the threshold reaches the listener.
                // touchHandled is set before the callback, so events arriving during or after it
                // are ignored.
                if (!clickView.clickEnabled) {
                    clickView.touchHandled = true;
                    clickView.clickListener.onFlashAdClick(clickInfo);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!clickView.clickEnabled) {
                    clickView.upX = event.getX();
                    clickView.upY = event.getY();

                    // A move of more than 30px in any direction cancels the tap.
                    if (Math.abs(clickView.upX - clickView.downX) > 30
                            || Math.abs(clickView.upY - clickView.downY) > 30) {
                        // Example: down at (100,100), move to (120,135) gives a vertical distance
                        // of 35, which is over 30, so the tap is cancelled. The flag stays set for
                        // the rest of the gesture even if the finger comes back.
                        clickView.clickEnabled = true;
                    }
                }
                break;
            }

            default:
                break;
        }

        // Returning true for every action, DOWN included, keeps this view receiving the MOVE and
        // UP events of the gesture.
        return true;
    }
}
