/*
 * Icon-plus-text card: BaseLifeIndexCard masks its code to 1, which selects the single-icon
 * layout, and the remaining 0x20 equals the value 32 that HomepageLifeIndexViewVersion2 uses for
 * two columns.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle2IconTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle2IconTextCard(Context context) {
        super(context);
    }

    public HomepageLifeIndexStyle2IconTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle2IconTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCardStyle() {
        // 33 is 0x21: high nibble 2, low nibble 1.
        return 33;
    }

}
