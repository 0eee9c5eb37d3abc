/*
 * Shows an animated image by loading a one-tag HTML page into a transparent web view centered in a
 * FrameLayout. loadGifWithBounds stores the image size and bounds, then fits the image inside the
 * bounds while keeping its aspect ratio. It adds a transparent ImageView of that fitted size on
 * top to take clicks and locks the web view to the same size. loadGifFullscreen uses the screen
 * size as the bounds.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WeiboGifView extends FrameLayout {

	/**
	 * A web view whose measured size can be pinned. While either fixed value is negative, normal
	 * measuring applies.
	 */
	public static class GifWebView extends WebView {
		private int fixedWidth = -1;
		private int fixedHeight = -1;

		public GifWebView(Context context) {
			super(context);
			initSettings();
		}

		private void initSettings() {
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			setBackgroundColor(Color.TRANSPARENT);
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			setLongClickable(false);
		}

		public void setFixedSize(int width, int height) {
			fixedWidth = width;
			fixedHeight = height;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super runs first so measurement completes normally; the fixed size then overrides
			// the result.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (fixedWidth >= 0 && fixedHeight >= 0) {
				setMeasuredDimension(fixedWidth, fixedHeight);
			}
		}
	}

	private int gifWidth, gifHeight;
	private GifWebView webView;
	private ImageView imageView;
	private OnClickListener clickListener;

	private int maxWidth, maxHeight;

	public WeiboGifView(Context context) {
		super(context);
		initWebView();
	}

	public WeiboGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	private void initWebView() {
		webView = new GifWebView(getContext());
		// The web view takes no clicks; the overlay ImageView and this layout pass them to the
		// stored listener.
		webView.setClickable(false);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addView(webView, lp);
	}

	/**
	 * Builds a page that holds only the image, at 100% width with zero body margins.
	 */
	public static String buildHtml(String uri) {
		return "<HTML>"
				+ "<body leftmargin=0 topmargin=0>"
				+ "<IMG src=\""
				+ uri
				+ "\" width=\"100%\" />"
				+ "</body>"
				+ "</html>";
	}

	/**
	 * The overlay is transparent so the animation shows through, while it still catches clicks
	 * with the stored listener.
	 */
	private void showImage(int width, int height) {
		imageView = new ImageView(getContext());
		imageView.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams lp = new LayoutParams(width, height);
		lp.gravity = Gravity.CENTER;
		addView(imageView, lp);

		imageView.setOnClickListener(clickListener);
		
		// lock the web view to the fitted image size
		webView.setFixedSize(width,height);
	}

	private void layoutIfSized() {
		// A zero or negative image size skips fitting, so no overlay is added and the web view
		// keeps normal measuring.
		if (gifWidth > 0 && gifHeight > 0) {
			computeFitSize();
		}
	}

	private void computeFitSize() {
		int width, height;

		// Example with 480x800 bounds: an 800x600 image becomes 480 wide and 600*480/800 = 360
		// tall. A 400x1000 image takes the height branch: 800 tall and 400*800/1000 = 320 wide.
		// Integer division truncates.
		if (gifWidth > maxWidth) {
			width = maxWidth;
			height = gifHeight * maxWidth / gifWidth;
			// Fitting to the width can still leave the image too tall. Refitting to the height
			// then shrinks the width further, so it stays within bounds.
			if (height > maxHeight) {
				height = maxHeight;
				width = gifWidth * maxHeight / gifHeight;
			}
		} else if (gifHeight > maxHeight) {
			height = maxHeight;
			width = gifWidth * maxHeight / gifHeight;
		} else {
			width = gifWidth;
			height = gifHeight;
		}

		showImage(width, height);
	}

	public void getScreenRect(Context context, Rect rect) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Fills rect from the origin with the default display's width and height.
		rect.set(0, 0, display.getWidth(), display.getHeight());
	}

	public void setWebClient(WebViewClient webClient) {
		webView.setWebViewClient(webClient);
	}

	public void loadGifFullscreen(String data, int width, int height) {
		Rect rect = new Rect();
		getScreenRect(getContext(), rect);

		loadGifWithBounds(data, width, height, rect.width(), rect.height());
	}

	public void loadGifWithBounds(String data, int width, int height,
			int maxWidth, int maxHeight) {
		gifWidth = width;
		gifHeight = height;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		// The fitted size and overlay are set up before the page load starts.
		layoutIfSized();

		String html = buildHtml(data);
		// The image URI also serves as the base URL, so relative references in the page resolve
		// against it.
		webView.loadDataWithBaseURL(data, html, "text/html", "utf-8", null);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored so an overlay created later by showImage also gets it.
		clickListener = l;
		if (imageView != null) {
			imageView.setOnClickListener(l);
		}
		super.setOnClickListener(l);
	}
}
