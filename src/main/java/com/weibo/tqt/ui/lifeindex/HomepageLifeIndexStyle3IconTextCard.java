/*
 * Returns style code 49 (0x31). Its low nibble 1 makes BaseLifeIndexCard fill one icon and text,
 * and the remaining 0x30 equals the value 48 that HomepageLifeIndexViewVersion2 uses for three
 * columns.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.util.AttributeSet;

public class HomepageLifeIndexStyle3IconTextCard extends BaseLifeIndexCard {

    public HomepageLifeIndexStyle3IconTextCard(Context context) {
        super(context);
		this.context = context;
    }

    public HomepageLifeIndexStyle3IconTextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomepageLifeIndexStyle3IconTextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCardStyle() {
        return 49;
    }
	private Context context;
}
