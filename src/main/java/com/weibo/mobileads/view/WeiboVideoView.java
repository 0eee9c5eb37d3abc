/*
 * A VideoView that measures from default sizes of zero instead of the video's own size, so the
 * parent's measure specs decide its size; it also keeps the last URI that was set.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class WeiboVideoView extends VideoView {

	private int defaultWidth = 0;
	private int defaultHeight = 0;
	
	private Uri videoUri;

	public WeiboVideoView(Context context) {
		super(context);
	}

	public WeiboVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec size for AT_MOST and EXACTLY, and falls back to 0 only
		// when the spec is UNSPECIFIED.
		int width = getDefaultSize(defaultWidth, widthMeasureSpec);
		int height = getDefaultSize(defaultHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		videoUri = uri;
	}
}
