/*
 * Returns style code 35 (0x23). Its low nibble 3 makes BaseLifeIndexCard fill only the text1 view,
 * with no images, and the remaining 0x20 equals the two-column grid value 32.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle2TwoTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle2TwoTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle2TwoTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle2TwoTextCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        return 35;
    }

}
