/*
 * Builds the Android views that display an ad file, choosing image, GIF or video construction from
 * the ad's type. Each view is sized from the controller's AdSize in dp, or fills its parent when
 * that size is null. One shared instance lives in a static field until recycle clears it. Image
 * and GIF views are tagged with their AdType so that bindAdView can later refill them with a new
 * file without rebuilding them. Image files decode on a background task and report back through
 * the controller as a LoadCallback.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdUtil;

public class AdViewFactory {
	private static AdViewFactory sInstance = null;
	private Context context;
	private Bitmap cachedBitmap = null;
	
	/**
	 * Decodes the ad image file off the UI thread and sets it on the view once done;
	 * doInBackground and onPostExecute only forward to decodeBitmap and onBitmapDecoded.
	 */
	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		/** 广告正文图 */
		private ImageView imageView;
		/** 图片路径 */
		private String path;
		/**  广告图片装载完毕回调 */
		private LoadCallback callback;

		ImageLoadTask(ImageView imageView, String path, LoadCallback callback) {
			this.imageView = imageView;
			this.path = path;
			this.callback = callback;
		}

		/** 解码图片 */
		protected Bitmap decodeBitmap(Void... params) {
			return AdUtil.getBitmapFromPath(path);
		}
		/** 图片解码完历回调函数 */
		protected void onBitmapDecoded(Bitmap bitmap) {
			// A failed decode leaves the view empty and skips the callback, so onComplete fires
			// only after a bitmap is actually shown.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				callback.onComplete();
			}
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			return decodeBitmap(params);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, which is why the ImageView is touched here and
			// not in doInBackground.
			onBitmapDecoded(result);
		}
	}
	
	public interface LoadCallback {
		void onComplete();
	}

	private AdViewFactory(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance until recycle
	 * sets the field back to null.
	 */
	public static AdViewFactory getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdViewFactory(context);
		}
		return sInstance;
	}
	
	/**
	 * Truncates toward zero, unlike dpToPixels, which rounds: 3 dp at density 1.5 gives 4 here and
	 * 5 there.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private View createVideoView(AdInfo ad, AbstractAdController controller) {
		// The frame stacks an empty, centered cover image under the video view, and the frame
		// rather than the video view is returned.
		FrameLayout cover = new FrameLayout(context);
		ImageView coverImg =new ImageView(context); 
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		lp.gravity = Gravity.CENTER;
		coverImg.setLayoutParams(lp);
		cover.addView(coverImg);	
		
		final WeiboVideoView vv = new WeiboVideoView(context);
		// Plays the locally stored file for this position and filename, resolved through
		// AdUtil.getFilePath.
		vv.setVideoURI(Uri.parse(AdUtil.getFilePath(ad.getPosId(), ad.getFilename())));
		Ad targetAd = controller.getAd();
		AdSize adSize = controller.getAdSize();
		LinearLayout.LayoutParams videoLp = null;
		if (adSize == null) {
			videoLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			int width = dpToPx(adSize.getWidth());
			int height = dpToPx(adSize.getHeight());
			videoLp = new LinearLayout.LayoutParams(width,height);
		}
		
		vv.setClickable(true);
		vv.setOnClickListener(new VideoAdClickListener(targetAd));
		videoLp.gravity = Gravity.CENTER;
		vv.setLayoutParams(videoLp);
		// Playback starts as soon as the view is built, before it is attached to any window.
		vv.start();
		// The VIDEO tag is set on the inner video view, not on the returned frame.
		vv.setTag(AdInfo.AdType.VIDEO);
		cover.addView(vv);
		return cover;
	}

	private View createGifView(AdInfo adInfo, AbstractAdController controller) {
		final WeiboGifView gifView = new WeiboGifView(context);
		
		String filename = adInfo.getFilename();
		
		AdSize adSize = controller.getAdSize();
		String gifFile = AdUtil.getFilePath(adInfo.getPosId(), filename);
		if (adSize == null) {
			gifView.loadGifFullscreen(gifFile, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			gifView.loadGifFullscreen(gifFile, dpToPx(adSize.getWidth()), dpToPx(adSize.getHeight()));
		}
		
		gifView.setTag(AdInfo.AdType.GIF);
		gifView.setClickable(true);
		// Clicks and page-load completion both go through the controller; AdWebViewClient calls
		// controller.onComplete when the GIF page finishes loading.
		gifView.setOnClickListener(new GifAdClickListener(controller));
		gifView.setWebClient(new AdWebViewClient(controller));
		return gifView;
	}

	private ImageView createImageView(AdInfo adInfo, AbstractAdController controller) {
		LinearLayout.LayoutParams lp = null;
		final ImageView imgView = new ImageView(context);
		Ad ad = controller.getAd();
		// With no Ad from the controller nothing is loaded and null is returned, which
		// createAdView passes straight back to its caller.
		if (ad == null) {
			return null; 
		}
		
		AdSize adSize = controller.getAdSize();
		if (adSize == null) {
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			int width = dpToPx(adSize.getWidth());
			int height = dpToPx(adSize.getHeight());
			
			lp = new LinearLayout.LayoutParams(width,height);
		}
		
		lp.gravity = Gravity.CENTER;
		imgView.setLayoutParams(lp);
		// FIT_XY stretches the bitmap to fill the exact box, ignoring its aspect ratio.
		imgView.setScaleType(ImageView.ScaleType.FIT_XY); 
		imgView.setTag(AdInfo.AdType.IMAGE);
		
		String filename = adInfo.getFilename();
		// The controller serves as the LoadCallback, so it hears onComplete once the decoded
		// bitmap is set.
		ImageLoadTask task = new ImageLoadTask(imgView, AdUtil.getFilePath(adInfo.getPosId(), filename), controller);
		task.execute();
		
		
		imgView.setClickable(true);
		imgView.setOnClickListener(new ImageAdClickListener(ad));
		return imgView;
	}
	
	/**
	 * Adds 0.5 before the int cast to round to the nearest pixel; 42 dp at density 2.0 gives 84.5,
	 * which becomes 84.
	 */
	public int dpToPixels(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}

	public View createAdView(AdInfo adInfo, AbstractAdController controller) {
		View view = null;
		
		// Null input, and any type other than IMAGE, GIF or VIDEO, yields a null view.
		if (adInfo == null) {
			return null;
		}
		
		if (cachedBitmap != null) {
			cachedBitmap = null;
		}
		AdInfo.AdType adType = adInfo.getAdType();
		
		switch (adType) {
			case IMAGE:
				view = createImageView(adInfo, controller);
				break;
			case GIF:
				view = createGifView(adInfo, controller);
				break;
			case VIDEO:
				view = createVideoView(adInfo, controller);
				break;
			default:
				break;
		}

		return view;
	}

	public ViewGroup createContainer() {
		final RelativeLayout adContainer = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		adContainer.setLayoutParams(lp);
		return adContainer;
	}
	
	/**
	 * 利用的重用机制，填充广告数据至已经创建的view上。图片，GIF等资源利用新资源填充，其他信息不变
	 * @param adView 已创建的广告view
	 * @param adInfo 新的广告数据
	 * @param controller 广告控制类
	 */
	public void bindAdView(View adView, AdInfo adInfo, AbstractAdController controller) {
		// Relies on the tag set by the create methods, so adView must be a view this factory
		// built.
		AdInfo.AdType type = (AdInfo.AdType) adView.getTag();
		
		switch (type) {
		case IMAGE:
			// Reuses the ImageView: the new file decodes in the background and replaces the old
			// bitmap only if decoding succeeds.
			ImageLoadTask task = new ImageLoadTask((ImageView) adView, AdUtil.getFilePath(adInfo.getPosId(), adInfo.getFilename()), controller);
			task.execute();
			break;
		case GIF:
			WeiboGifView gifView = (WeiboGifView) adView;
			// Without a controller there is no size to apply, so the GIF keeps its old file.
			if (controller == null) {
				break;
			}
			
			AdSize adSize = controller.getAdSize();
			String gifFile = AdUtil.getFilePath(adInfo.getPosId(), adInfo.getFilename());
			if (adSize == null) {
				gifView.loadGifFullscreen(gifFile, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				gifView.loadGifFullscreen(gifFile, dpToPx(adSize.getWidth()), dpToPx(adSize.getHeight()));
			}
			
			break;
		// Video views and any other types are left as they are.
		default:
			break;
		}
		
	}

	public WeiboSkipProgressBar createSkipProgressBar() {
		WeiboSkipProgressBar progressBar = new WeiboSkipProgressBar(context);

		RelativeLayout.LayoutParams lpProgressBar = new RelativeLayout.LayoutParams(
				dpToPixels(context, 42), dpToPixels(context, 42));
		lpProgressBar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpProgressBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpProgressBar.rightMargin = 12;
		lpProgressBar.topMargin = 12;
		
		progressBar.setLayoutParams(lpProgressBar);

		return progressBar;
	}

	/**
	 * Frees the cached bitmap if it still holds pixels, then clears the shared instance so the
	 * next getInstance builds a fresh factory with the context it is given.
	 */
	public void recycle() {
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
		}
		
		sInstance = null;
	}
}
