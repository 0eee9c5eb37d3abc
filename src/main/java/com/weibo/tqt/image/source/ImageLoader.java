/*
 * Tracks ImageViews by hashCode in paired maps, from owner name and from url, kept in step through
 * BiMapUtils. A cached image is shown at once; otherwise a placeholder is shown and a five-thread
 * pool loads the image. The result is posted back to the main thread. The entry points are
 * synchronized on the class, and the delivery step takes the same lock and checks viewToUrl so
 * that a view bound to a newer url is left alone.
 */
package com.weibo.tqt.image.source;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.weibo.tqt.cache3.BiMapUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds ImageViews to cache keys and loads their images, from the cache or on worker threads.
 */
public final class ImageLoader {

    /**
     * Strong references to bound views, held until unbind removes them.
     */
    private volatile static HashMap<Integer, ImageView> viewMap;
    /**
     * Placeholder id recorded per view hash and removed on unbind.
     */
    private static HashMap<Integer, Integer> placeholders;
    /**
     * Two bidirectional pairs: owner name to view hashes and back, and url to view hashes and
     * back; the worker's delivery checks viewToUrl.
     */
    private static HashMap<String, HashSet<Integer>> keyToViews;
    private static HashMap<Integer, String> viewToKey;
    private static HashMap<Integer, String> viewToUrl;
    private static HashMap<String, HashSet<Integer>> urlToViews;

    private static ExecutorService executor;

    private static Handler mainHandler;

    private ImageLoader() {
    }

    /**
     * Same as loadAndCache with no callback.
     */
    synchronized static void load(String name, ImageView imageView,
                                  Integer placeholderResId, String url) {
        loadAndCache(name, imageView, placeholderResId, url, null);
    }

    /**
     * Registers the view under its name and url before displaying, so the url check at delivery
     * finds this binding.
     */
    synchronized static void loadAndCache(String name, ImageView imageView,
                                          Integer placeholderResId, String url, LoadCallback callback) {
            initialize();
            viewMap.put(imageView.hashCode(), imageView);
            placeholders.put(imageView.hashCode(), placeholderResId);
            BiMapUtils.putBidirectional(keyToViews, viewToKey, name, imageView.hashCode());
            BiMapUtils.putBidirectional(urlToViews, viewToUrl, url, imageView.hashCode());
            display(name, imageView, placeholderResId, url, callback);
    }
    /**
     * The name link is always removed; the url link, view and placeholder go only once the maps
     * exist, with the url looked up from viewToUrl.
     */
    public synchronized static void unbind(String name, ImageView imageView) {
        BiMapUtils.removeBidirectional(keyToViews, viewToKey, name, imageView.hashCode());
        // The view's other links go too, so the maps keep no unbound view alive.
        if (viewMap != null) {
            BiMapUtils.removeBidirectional(urlToViews, viewToUrl, viewToUrl.get(imageView.hashCode()), imageView.hashCode());
            viewMap.remove(imageView.hashCode());
            placeholders.remove(imageView.hashCode());
        }
    }


    /**
     * Called only from synchronized methods; creates the maps, one five-thread pool shared by all
     * loads, and a Handler on the main looper.
     */
    private static void initialize() {
        if (viewMap == null) {
            viewMap = new HashMap<Integer, ImageView>();
            placeholders = new HashMap<Integer, Integer>();
            keyToViews = new HashMap<String, HashSet<Integer>>();
            viewToKey = new HashMap<Integer, String>();
            viewToUrl = new HashMap<Integer, String>();
            urlToViews = new HashMap<String, HashSet<Integer>>();
            executor = Executors.newFixedThreadPool(5);
            mainHandler = new Handler(Looper.getMainLooper());
        }

    }

    static int requestCount = 0;

    /**
     * Tries request.loadImage on the calling thread; a live bitmap goes straight into the view,
     * and otherwise the view shows the placeholder, or is cleared when none is given, while
     * getImage runs on the pool.
     */
    static synchronized void display(final String name,
                                     final ImageView imageView, Integer placeholderResId, final String url,
                                     final LoadCallback callback) {


            requestCount ++;

            initialize();

            // an image already shown for this url is still loaded again
            Drawable sink = imageView.getDrawable();
            if(sink != null && sink instanceof RecyclingDrawable){
                RecyclingDrawable rd = (RecyclingDrawable)sink ;
                if(rd.clearPending().equals(url) && !rd.getBitmap().isRecycled()){
                }
            }

            final ImageRequest request = ImageRequest.createImage(name, url);
            BitmapCache.CachedBitmap bmp = request.loadImage();
            // A recycled bitmap counts as a miss, so it is reloaded rather than shown.
            if (bmp != null && !bmp.getBitmap().isRecycled()) {
                imageView.setImageDrawable(new RecyclingDrawable(bmp, url));
                if (callback != null) {
                    // onFinished is posted rather than called, so it runs after display returns
                    // even on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(url);
                        }
                    });
                }
            } else {
                if (placeholderResId != null) {
                    imageView.setImageResource(placeholderResId);
                } else {
                    imageView.setImageBitmap(null);
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (request != null) {
                            // getImage runs on a pool thread and receives the callback for
                            // progress; a null result leaves the placeholder showing.
                            final BitmapCache.CachedBitmap bmp = request
                                    .getImage(callback);
                            if (bmp != null) {
                            final RecyclingDrawable loadedDrawable = new RecyclingDrawable(
                                    bmp, url);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Locks on the class so the set does not interleave with a
                                    // synchronized load; a view bound to another url since keeps
                                    // its image.
                                    synchronized (ImageLoader.class) {
                                        if (TextUtils.equals(url, viewToUrl.get(imageView.hashCode()))) {
                                        imageView
                                                .setImageDrawable(loadedDrawable);
                                        }
                                    }
                                }
                            }, 0);
                            }

                        }
                        // onFinished is posted whether or not a bitmap arrived, so it signals
                        // completion, not success.
                        if (callback != null) {

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinished(url);
                                }
                            });
                        }
                    }
                });
            }

    }

    /**
     * The activity's simple class name is the owner name.
     */
    public static synchronized ImageRequest2 with(Activity activity) {
        // Each call returns a fresh builder; nothing is kept per activity.
        ImageRequest2 req;
            req = new ImageRequest2();
            req.name = activity.getClass().getSimpleName();
        return req;
    }

}
