/*
 * Converts dp values to pixels using the display density, which is read once from the window
 * manager.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtil 
{
    /**
     * The holder class loads on the first getMetrics call, so the metrics are read once at that
     * point. AppContext.getContext() must already return a context by then.
     */
    private static class DisplayHolder 
    {
        public static DisplayMetrics metrics;

        static {
            final WindowManager windowManager = (WindowManager) AppContext
                    .getContext().getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }
    
    private static DisplayMetrics getMetrics() 
    {
        return DisplayHolder.metrics;
    }
    
    /**
     * The cast truncates toward zero: 3 dp at density 1.5 gives 4.5, which is returned as 4.
     */
    public static int dpToPx(final float dp)
    {
        return (int) (dp * getDensity());
    }
    
    public static double getDensity() 
    {
        return getMetrics().density;
    }
}
