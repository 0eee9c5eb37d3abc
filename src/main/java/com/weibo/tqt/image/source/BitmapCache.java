/*
 * Holds decoded bitmaps in a process-wide memory cache keyed by string, bounded by a byte budget
 * of half the app's memory class. Each bitmap is kept strongly in one map, while callers get
 * CachedBitmap wrappers tracked only through weak references. A bitmap becomes evictable once its
 * wrapper has been garbage-collected. put, get and trimToSize call initialize first. reserveSpace
 * and trimToSize keep currentSize in step with what is stored, and trimming evicts the least-used
 * keys first by the counts that put and get raise.
 */
package com.weibo.tqt.image.source;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.weibo.tqt.util.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache
{

    private static long maxSize;

    /**
     * Running byte total, raised by reserveSpace and lowered when trimToSize recycles a bitmap,
     * using rowBytes times height.
     */
    static long currentSize;

    /**
     * Strong references that keep each decoded bitmap alive until trimToSize evicts it.
     */
    private static HashMap<String, Bitmap> bitmaps;

    /**
     * Weak handles to the wrapper handed out for each key; a cleared reference marks the entry as
     * no longer held and so evictable.
     */
    private static HashMap<String, WeakReference<CachedBitmap>> refs;


    static HashSet<String> pendingKeys;

    /**
     * One-element boolean arrays per key, so every caller of getFlag shares the same mutable flag
     * for that key.
     */
    private static ConcurrentHashMap<String, boolean[]> flags;

    /**
     * How many times put or get returned each key; a sized trim sorts ascending by this so rarely
     * used keys go first.
     */
    private static ConcurrentHashMap<String, Integer> useCounts;


    /**
     * Builds all maps once; synchronized so two threads cannot both see bitmaps null and replace
     * each other's maps. A memory class of 64 gives 64*1024*1024/2 = 33,554,432 bytes.
     */
    private synchronized static void initialize()
    {
        if (bitmaps == null)
        {
            // half of the app's memory class, in bytes
            ActivityManager mgr = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            maxSize = (long) mgr.getMemoryClass() * 1024 * 1024 / 2;
            bitmaps = new HashMap<String, Bitmap>();
            refs = new HashMap<String, WeakReference<CachedBitmap>>();
            currentSize = 0;
            flags = new ConcurrentHashMap<String, boolean[]>();
            pendingKeys = new HashSet<String>();
            useCounts = new ConcurrentHashMap<String, Integer>();
        }
    }


    /**
     * The first request for a key creates and stores a false flag, and later calls return that
     * same array.
     */
    static boolean[] getFlag(String key)
    {
        boolean flag[] = flags.get(key);
        if (flag == null)
        {
            flag = new boolean[1];
            flag[0] = false;
            flags.put(key, flag);
        }
        return flag;
    }


    static void touch(String key, String uri)
    {

    }

    // Accounts size bytes if they fit, trimming the cache first when needed.
    static boolean reserveSpace(String key, String uri, long size)
    {
        // maxSize 100, currentSize 90, size 20 is over budget, so a trim runs; if it frees down to
        // 75, then 75+20 fits and currentSize becomes 95, otherwise nothing is added and false is
        // returned.
        boolean evicted = true;
        if (BitmapCache.currentSize + size > BitmapCache.maxSize)
        {
            BitmapCache.trimToSize(size);
            if (BitmapCache.currentSize + size > BitmapCache.maxSize)
                evicted = false;
        }

        if (evicted)
            BitmapCache.currentSize += size;
        return evicted;
    }

    public synchronized static void recordSync(String key, String uri)
    {
    }


    // trimSize == -1 drops every unreferenced bitmap; otherwise stops once trimSize bytes fit.
    public synchronized static void trimToSize(long trimSize)
    {
        BitmapCache.initialize();

        Set<String> keys = bitmaps.keySet();
        // Keys are copied first because eviction removes entries from bitmaps, which would break
        // iteration over its live key set.
        ArrayList<String> sorted = new ArrayList<String>();
        sorted.addAll(keys);

        // A full trim (-1) skips sorting since every key is visited anyway; a sized trim orders
        // keys by ascending use count.
        if (trimSize != -1)
        {
            Collections.sort(sorted, new Comparator<String>()
            {


                @Override
                public int compare(String arg0, String arg1)
                {
                    return compareUseCounts(arg0, arg1);
                }


            });
        }

        // Requests a collection first so that wrappers no longer referenced can be cleared and
        // their bitmaps evicted in this pass.
        System.gc();
        for (String key : sorted)
        {
            WeakReference<CachedBitmap> weak = refs.get(key);
            // Keys with no weak handle are skipped and are not evicted here.
            if (weak == null)
            {
                continue;
            }
            CachedBitmap bmpRef = weak.get();
            // Only entries whose wrapper was collected are removed; eviction drops the key from
            // both maps and from RecyclingDrawable's counts, subtracts rowBytes*height and
            // recycles the pixels.
            if (bmpRef == null)
            {
                Bitmap bmp = bitmaps.get(key);
                bitmaps.remove(key);
                refs.remove(key);
                synchronized (RecyclingDrawable.refCounts) { RecyclingDrawable.refCounts.remove(key); }
                int size = bmp.getRowBytes() * bmp.getHeight();
                BitmapCache.currentSize -= size;
                bmp.recycle();
            }

            // Checked after every key, evicted or not: with maxSize 100 and trimSize 20 the loop
            // stops once currentSize drops under 80.
            if (trimSize != -1 && BitmapCache.currentSize + trimSize < BitmapCache.maxSize)
            {
                break;
            }
        }
    }

    /**
     * Keys never counted sort as 0, ahead of any key that has been used.
     */
    private static int compareUseCounts(String arg0, String arg1)
    {
        Integer one = useCounts.get(arg0);
        if (one == null)
            one = 0;
        Integer two = useCounts.get(arg1);
        if (two == null)
            two = 0;
        return one - two;
    }

    /**
     * Stores bmp only when no bitmap is cached for the key; if one exists, that existing bitmap is
     * wrapped and returned instead. A live wrapper is reused, so all callers share one object per
     * key.
     */
    static synchronized CachedBitmap put(String key, Bitmap bmp)
    {
        BitmapCache.initialize();
        WeakReference<CachedBitmap> weak = refs.get(key);
        CachedBitmap cbmp = null;
        if (weak != null)
        {
            cbmp = weak.get();
        }
         if (weak == null || cbmp == null)
        {
            Bitmap cachedBmp = bitmaps.get(key);
            if (cachedBmp == null)
            {
                bitmaps.put(key, bmp);
                cachedBmp = bmp;
            }
            else if (cachedBmp.hashCode() != bmp.hashCode())
            {
            }
            cbmp = new CachedBitmap(key, cachedBmp);
            weak = new WeakReference<CachedBitmap>(cbmp);
            refs.put(key, weak);
        }

        // Each put or get that returns a wrapper counts as one use for eviction ordering.
        Integer useValue = useCounts.get(key);
        if (useValue == null)
        {
            useValue = 0;
            useCounts.put(key, useValue);
        }
        useCounts.put(key, useValue + 1);

        return cbmp;
    }

    /**
     * Returns null only when no bitmap is stored; a collected wrapper is rebuilt around the
     * still-cached bitmap, so the entry is held again.
     */
    public synchronized static CachedBitmap get(String key)
    {
        BitmapCache.initialize();
        WeakReference<CachedBitmap> weak = refs.get(key);
        CachedBitmap cbmp = null;
        if (weak != null)
        {
            cbmp = weak.get();
        }
        if (weak == null || cbmp == null)
        {
            Bitmap cachedBmp = bitmaps.get(key);
            if (cachedBmp == null)
            {
                return null;
            }
            cbmp = new CachedBitmap(key, cachedBmp);
            weak = new WeakReference<CachedBitmap>(cbmp);
            refs.put(key, weak);
        }

        Integer useValue = useCounts.get(key);
        if (useValue == null)
        {
            useValue = 0;
            useCounts.put(key, useValue);
        }
        useCounts.put(key, useValue + 1);

        return cbmp;
    }

    /**
     * Per-key handle given to callers; while it stays reachable through refs, its bitmap is not
     * evicted. Only BitmapCache can create one, since the constructor is private.
     */
    public static class CachedBitmap
    {
        private String key;
        private Bitmap bitmap;


        private CachedBitmap(String key, Bitmap bmp)
        {
            this.key = key;
            this.bitmap = bmp;
        }


        Bitmap getBitmap()
        {
            return bitmap;
        }


        @Override
        protected void finalize() throws Throwable
        {
        }

    }
}
