/*
 * Builds the clickable image regions of a flash ad. For each time slot of the AdInfo, addAdItem
 * turns percentage rectangles into a screen band and loads the normal button image into a
 * ClickWebView. It attaches touch listeners that receive both the normal and clicked image pages.
 * Every ClickWebView also goes into a static set shared by all instances; recycleWebViews destroys
 * and drops that set, and the next initView creates a new one.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdUtil;

import java.util.HashSet;

public class FlashClickView extends RelativeLayout {
    private int screenWidth, screenHeight;
    private DisplayMetrics metrics;

    private AdInfo adModel = null;

    /**
     * Static, so web views from every instance collect here until recycleWebViews runs; the raw
     * set holds ClickWebView objects.
     */
    private static HashSet webViews = null;
    /**
     * Pixel size of the button image of the item added last; addAdItem overwrites both for each
     * item before applySize and buildHtml read them.
     */
    private int adWidth;
    private int adHeight;

    ClickListener clickListener = null;
    boolean clickEnabled = false;
    boolean touchHandled = false;

    float downX;
    float downY;
    float upX;
    float upY;

    public FlashClickView(Context context) {
        super(context);
        initView();
    }

    public FlashClickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Items are added in time-slot order, and the slot index is also used to find each item's
     * image files.
     */
    public FlashClickView(Context context, AdInfo ad) {
        this(context);

        this.adModel = ad;

        if (this.adModel != null && this.adModel.getTimeSlots() != null) {
            int count = this.adModel.getTimeSlots().size();
            for (int i = 0; i < count; i++) {
                addAdItem((AdInfo.AdClickRects) this.adModel.getTimeSlots().get(i), i);
            }
        }
    }

    /**
     * clearCache(false) clears only the in-memory cache before each view is destroyed.
     */
    public static void recycleWebViews() {
        if (webViews != null) {
            for (Object webview : webViews) {
                ClickWebView clickwebview = (ClickWebView) webview;
                if (clickwebview != null) {
                    clickwebview.clearCache(false);
                    clickwebview.destroy();
                }
            }
            webViews = null;
        }

    }

    /**
     * Fixes the size only when both dimensions are positive; otherwise ClickWebView keeps -1 and
     * measures normally.
     */
    private void applySize(ClickWebView clickWebView) {
        boolean displayBigPict = (adWidth > 0 && adHeight > 0);

        if (displayBigPict) {
            fitWebView(clickWebView);
        }
    }

    private void initView() {
        LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.setLayoutParams(layoutParams);

        this.setBackgroundColor(0x00000000);

        metrics = AdUtil.getDisplayMetrics(this.getContext());

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (webViews == null) {
            webViews = new HashSet();
        }

    }

    // 按比例缩小到屏幕范围内
    private void fitWebView(ClickWebView webView) {
        int height = adHeight;
        int width = adWidth;

        int w = width;
        int h = height;

        if (width > screenWidth) {
            w = screenWidth;
            h = height * screenWidth / width;

            // If scaling by width still leaves the image too tall, the size is computed again from
            // the original height.
            if (h > screenHeight) {
                h = screenHeight;
                w = width * screenHeight / height;
            }
        } else if (height > screenHeight) {
            h = screenHeight;
            w = width * screenHeight / height;
        }

        webView.setSize(w, h);
    }

    public int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue / scale + 0.5f);
    }

    /**
     * Wraps the image path in a zero-margin page whose IMG size comes from adWidth and adHeight
     * after dipToPx.
     */
    public String buildHtml(String filePath) {
        StringBuilder builder = new StringBuilder();

        int width = adWidth;
        int height = adHeight;

        width = dipToPx(this.getContext(), width);
        height = dipToPx(this.getContext(), height);

        builder.append("<HTML><body leftmargin=0 topmargin=0><IMG src=\"");
        builder.append(filePath);
        builder.append("\" width=\"");
        builder.append(width);
        builder.append("\" height=\"");
        builder.append(height);
        builder.append("\"/></body></html>");

        return builder.toString();
    }

    /**
     * The rectangle values are percentages of the screen. On a 1920-pixel-high screen,
     * clickRectTop 80 and bottom 100 give a 384-pixel band with topMargin 1536. The button's left
     * and right percentages give leftMargin and adWidth.
     */
    public void addAdItem(AdInfo.AdClickRects item, int index) {
        RelativeLayout adRL = new RelativeLayout(getContext());
        ClickWebView webView = new ClickWebView(getContext());

        // Registered in the static set before any loading, so recycleWebViews reaches it.
        webViews.add(webView);

        int height = (int) (metrics.heightPixels * ((float) (item.getClickRectBottom() - item.getClickRectTop()) / 100));
        int topMargin = (int) (metrics.heightPixels * ((float) item.getClickRectTop() / 100));
        int leftMargin = (int) (metrics.widthPixels * ((float) item.getBtnRectLeft() / 100));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        layoutParams.topMargin = topMargin;

        adWidth = (int) (metrics.widthPixels * ((float) (item.getBtnRectRight() - item.getBtnRectLeft()) / 100));

        // Keeps the image's aspect ratio: adWidth 540 with a 300x100 image gives adHeight 180.
        if (item.getBtnImageWidth() > 0 && item.getBtnImageHeight() > 0) {
            adHeight = (int) (adWidth * ((item.getBtnImageHeight() * 1.0f) / (item.getBtnImageWidth())));
        } else {
            adHeight = (int) (adWidth * ((metrics.widthPixels * 1.0f) / (metrics.heightPixels)));
        }

        applySize(webView);

        String file1 = AdUtil.getFilePath(this.adModel.getPosId(), this.adModel.getAdId(), index, item.getNormalFileName());
        String html1 = buildHtml(file1);
        String file2 = AdUtil.getFilePath(this.adModel.getPosId(), this.adModel.getAdId(), index, item.getClickedFileName());
        String html2 = buildHtml(file2);

        // The base URL is the same file path as the IMG src.
        webView.loadDataWithBaseURL(file1, html1, "text/html", "utf-8", null);

        // The background also shows the normal image from its absolute path; any other exception
        // is printed and likewise leaves no background.
        try {
            String file_abs_path = AdUtil.getFileAbsolutePath(this.adModel.getPosId(), this.adModel.getAdId(), index, item.getNormalFileName());
            webView.setBackgroundDrawable(new BitmapDrawable(
                    this.getResources(), file_abs_path));
        } catch (OutOfMemoryError ex) {
            //不设置背景
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Only a band that reaches 100 puts the image at the band's bottom.
        if (item.getClickRectBottom() == 100) { //距底部的距离
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else { //垂直居中
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        params.leftMargin = leftMargin;
        adRL.addView(webView, params);

        // Both the band layout and the web view get a listener with the clicked and normal file
        // and page pairs, so touches on either are handled.
        adRL.setOnTouchListener(new FlashClickTouchListener(this, item, webView, file2, html2,
                file1, html1));
        webView.setOnTouchListener(new FlashClickTouchListenerFallback(this, item,
                webView, file2, html2, file1, html1));

        this.addView(adRL, layoutParams);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void onFlashAdClick(AdInfo.AdClickRects rects);
    }

    /**
     * width and height of -1 mean no fixed size.
     */
    public static class ClickWebView extends WebView {
        private int width = -1;
        private int height = -1;

        public ClickWebView(Context context) {
            super(context);

            configureWebView();
        }

        private void configureWebView() {
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollBarEnabled(false);
            this.setBackgroundColor(0x00000000);

            WebSettings webSettings = this.getSettings();
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级

            this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            this.setLongClickable(false);
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Values from setSize replace the size that normal measuring produced, whatever the
            // parent allowed.
            if (width >= 0 && height >= 0) {
                this.setMeasuredDimension(width, height);
            }
        }
    }


}
