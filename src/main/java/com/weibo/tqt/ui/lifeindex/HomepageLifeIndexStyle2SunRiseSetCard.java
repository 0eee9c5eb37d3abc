/*
 * Returns style code 36 (0x24). Its low nibble 4 makes BaseLifeIndexCard show one icon and text
 * chosen by day or night from the almanac, and the remaining 0x20 equals the two-column grid value
 * 32.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle2SunRiseSetCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle2SunRiseSetCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle2SunRiseSetCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle2SunRiseSetCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        return 36;
    }

}
