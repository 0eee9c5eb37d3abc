/*
 * WebView for showing an ad at a fixed AdSize. The constructor makes it transparent, enables
 * JavaScript, hides scrollbars and routes console output to the log. close lets an action end the
 * ad by finishing the AdFinishListener container set through setContainer. The load, stop and
 * destroy overrides catch any Throwable from the platform and log it instead of rethrowing.
 * onMeasure hides the view when the parent offers too little room for the ad.
 */
package com.weibo.mobileads.webview;

import android.content.Context;
import android.webkit.WebView;

import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.AdFinishListener;

public final class AdWebView extends WebView {
    private AdSize adSize;
    private AdFinishListener container;

    public AdWebView(Context context, final AdSize adSize) {
        super(context);
        this.adSize = adSize;
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        AdUtil.setUserAgent(this);
        getSettings().setJavaScriptEnabled(true);
        // 0 is SCROLLBARS_INSIDE_OVERLAY, so any scrollbar would take no layout space.
        setScrollBarStyle( 0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setWebChromeClient(new ConsoleChromeClient(this));

    }

    public final void close() {
        // Without a container set, close does nothing.
        if (container != null) {
            container.finish();
        }
    }

    public final void setContainer(AdFinishListener container) {
        this.container = container;
    }

    public final AdFinishListener getContainer() {
        return this.container;
    }

    @Override
    public void destroy() {
        try {
            super.destroy();
        } catch (Throwable ex) {
            LogUtils.error("An error occurred while destroying an AdWebView:", ex);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseURL, String data, String mimeType, String encoding, String historyUrl) {
        try {
            super.loadDataWithBaseURL(baseURL, data, mimeType, encoding, historyUrl);
        } catch (Throwable ex) {
            LogUtils.error("An error occurred while loading data in AdWebView:", ex);
        }
    }

    @Override
    public void loadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (Throwable ex) {
            LogUtils.error("An error occurred while loading a URL in AdWebView:", ex);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // The ad size is in dp and is scaled by the screen density to pixels.
            float density = getContext().getResources().getDisplayMetrics().density;
            int width = (int) (adSize.getWidth() * density);
            int height = (int) (adSize.getHeight() * density);

            // With an unspecified dimension there is no limit to compare against, so default
            // measuring applies.
            if ((widthMode == MeasureSpec.UNSPECIFIED) || (heightMode == MeasureSpec.UNSPECIFIED)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if ((width - 6.0F * density > widthSize) || (height > heightSize)) {
                // Nothing here sets the view visible again, so once hidden it stays GONE until
                // other code changes it.
                setVisibility(GONE);
                setMeasuredDimension(0, 0);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void stopLoading() {
        try {
            super.stopLoading();
        } catch (Throwable ex) {
            LogUtils.error("An error occurred while stopping loading in AdWebView:", ex);
        }
    }
}
