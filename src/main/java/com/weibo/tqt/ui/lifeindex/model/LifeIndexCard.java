package com.weibo.tqt.ui.lifeindex.model;

import com.weibo.tqt.model.ListItemData;

/**
 * One life-index card: the group style (32 or 48) in the high nibble of its card style and the
 * card type (1 icon + text, 2 two icons + text, 3 text, 4 sunrise/sunset) in the low nibble.
 */
public class LifeIndexCard {
	private int groupStyle;
	private ListItemData item;

	/**
	 * A groupStyle of -1 gives every card in the group style -1.
	 */
	public LifeIndexCard(int groupStyle, ListItemData item) {
		this.groupStyle = groupStyle;
		this.item = item;
	}

	// -1 when the group has no style or the type is not 1-4
	public int getCardStyle() {
		int type = item.getType();
		if (groupStyle == -1 || type < 1 || type > 4) {
			return -1;
		}
		// Example: group 32 (0x20) with type 3 gives 35 (0x23); group 48 (0x30) with type 2 gives
		// 50 (0x32).
		return groupStyle | type;
	}

	public String getIconUrl() {
		return item.getIconUrl();
	}

	public String getSecondIconUrl() {
		return item.getIconUrl2();
	}

	public String getText() {
		return item.getIntro();
	}

	public String getSecondText() {
		return item.getIntro2();
	}

	public String getUrl() {
		return item.getUrl();
	}
}
