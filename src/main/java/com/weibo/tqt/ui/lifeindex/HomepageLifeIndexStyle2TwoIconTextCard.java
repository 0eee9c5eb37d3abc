package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The low 4 bits of the card style pick the layout in BaseLifeIndexCard. Here they are 2, two
 * icons plus text.
 */
public class HomepageLifeIndexStyle2TwoIconTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle2TwoIconTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle2TwoIconTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle2TwoIconTextCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        // 34 is 0x22: high nibble 2, low nibble 2.
        return 34;
    }

}
