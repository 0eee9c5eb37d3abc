package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The low 4 bits of the card style pick the layout in BaseLifeIndexCard. Here they are 2, two
 * icons plus text.
 */
public class HomepageLifeIndexStyle3TwoIconTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle3TwoIconTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle3TwoIconTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageLifeIndexStyle3TwoIconTextCard(Context context) {
        super(context);
    }

    @Override
    public int getCardStyle() {
        // 50 is 0x32: high nibble 3, low nibble 2.
        return 50;
    }

}
