/*
 * Converts dp values to pixels using display metrics read once from the default display of the app
 * context.
 */
package com.weibo.tqt.cache3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.weibo.tqt.util.AppContext;

public final class DensityUtils {
    private static DisplayMetrics displayMetrics() {
        return DisplayMetricsHolder.metrics;
    }

    /**
     * Initialized only on the first call to displayMetrics(), so the app context must be available
     * by then.
     */
    private static class DisplayMetricsHolder {
        public static DisplayMetrics metrics;
        static {
            WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
        }
    }

    public static int dpToPx(float dp) {
        // Truncates: 3 dp at density 1.5 gives 4.5, which is returned as 4.
        return (int) (dp * getDensity());
    }

    public static double getDensity() {
        return displayMetrics().density;
    }
}
