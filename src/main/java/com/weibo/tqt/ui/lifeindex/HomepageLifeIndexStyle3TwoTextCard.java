/*
 * Returns style code 51 (0x33). Its low nibble 3 makes BaseLifeIndexCard fill only the text1 view,
 * with no images, and the remaining 0x30 equals the three-column grid value 48.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle3TwoTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle3TwoTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle3TwoTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle3TwoTextCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        return 51;
    }

}
