/*
 * Touch handler for a flash ad click region, with the same rules as FlashClickTouchListener. A
 * press stores the start point and shows the pressed HTML if a clicked file name exists. A move
 * beyond 30px marks the gesture as a drag. A release restores the normal HTML and fires
 * onFlashAdClick once when no drag happened. It reads and writes the shared gesture fields of the
 * FlashClickView it was built with.
 */
package com.weibo.mobileads.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.mobileads.model.AdInfo;

class FlashClickTouchListenerFallback implements View.OnTouchListener {

    final FlashClickView clickView;
    final AdInfo.AdClickRects clickInfo;
    final FlashClickView.ClickWebView clickWebView;
    final String downBaseUrl;
    final String downHtml;
    final String upBaseUrl;
    final String upHtml;

    FlashClickTouchListenerFallback(FlashClickView clickView, AdInfo.AdClickRects cs, FlashClickView.ClickWebView wv,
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
        // Once a click has been reported, touchHandled blocks every later event from doing
        // anything.
        if (clickView.touchHandled) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Resetting clickEnabled on DOWN discards any drag state left over from the
                // previous gesture.
                clickView.clickEnabled = false;
                clickView.downX = event.getX();
                clickView.downY = event.getY();

                // The pressed-state page is loaded only when the region names a clicked file. An
                // empty or null name leaves the web view as it is.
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
                // clickEnabled still false means no move went past 30px, so this release counts as
                // a click.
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

                    // A move of more than 30px in any direction counts as a drag.
                    if (Math.abs(clickView.upX - clickView.downX) > 30
                            || Math.abs(clickView.upY - clickView.downY) > 30) {
                        // Example: down at (50,50), move to (85,60): the horizontal distance of 35
                        // is over 30, so the release will not report a click.
                        clickView.clickEnabled = true;
                    }
                }
                break;
            }

            default:
                break;
        }

        // Consuming DOWN is what keeps MOVE and UP coming to this listener.
        return true;
    }
}
