/*
 * Draws a cached bitmap and counts, per key, how many drawables wrap it: the constructor raises
 * the count and finalize lowers it. Drawing is skipped once the bitmap is recycled, and
 * BitmapCache.trimToSize removes a key's count when it evicts that bitmap.
 */
package com.weibo.tqt.image.source;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

public class RecyclingDrawable extends BitmapDrawable
{
    /**
     * Shared by all instances and guarded by locking the map itself, as BitmapCache.trimToSize
     * also does.
     */
    static HashMap<String, Integer> refCounts = new HashMap<String, Integer>();
    private BitmapCache.CachedBitmap entry;
    private String key;
    
	public RecyclingDrawable(BitmapCache.CachedBitmap entry, String key)
	{
		super(entry.getBitmap());
		
		this.entry = entry;
		this.key = key;
		
		// Counts change under the map's lock, since drawables are also collected on the finalizer
		// thread.
		synchronized (refCounts)
		{
		Integer useValue = refCounts.get(this.key);
		if (useValue == null)
		{
			useValue = 0;
			refCounts.put(this.key, useValue);
		}
		useValue++;
        refCounts.put(this.key, useValue);
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Skipping a recycled bitmap keeps freed pixels from being drawn after the cache evicts
		// them.
		if (entry.getBitmap() != null && !entry.getBitmap().isRecycled())
		{
			super.draw(canvas);
		}
		else if (entry.getBitmap() == null)
		{
		}
	}
	
	public String clearPending()
	{
		return key;
	}
	
		
	@Override
	protected void finalize() throws Throwable
	{
		synchronized (refCounts)
		{
		// If eviction already removed the key's count, it restarts at 0 and ends at -1.
		Integer useValue = refCounts.get(this.key);
		if (useValue == null)
		{
			useValue = 0;
			refCounts.put(this.key, useValue);
		}
		useValue--;
		refCounts.put(this.key, useValue);
		}
	}
}
