/*
 * Returns style code 52 (0x34). Its low nibble 4 makes BaseLifeIndexCard pick icon and text by day
 * or night from the almanac, and the remaining 0x30 equals the three-column grid value 48.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle3SunRiseSetCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle3SunRiseSetCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle3SunRiseSetCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle3SunRiseSetCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        return 52;
    }

}
