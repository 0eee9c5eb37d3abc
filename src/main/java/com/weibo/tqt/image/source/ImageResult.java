/*
 * Result holder whose constructor keeps nothing and whose getters return 0 and null.
 */
package com.weibo.tqt.image.source;

import android.content.Context;
import android.graphics.Bitmap;

public final class ImageResult
{
    public ImageResult(Context context, String url)
    {
    }

    
    public int getSize()
	{
		return 0;
	}
	public Bitmap getBitmap() 
	{
		return null;
	}
    
}
