/*
 * Checks LifeIndexCard.getCardStyle: a group and an item type combine into one style, and a group
 * of -1 or a type of 0 or 5 gives -1.
 */
package com.weibo.tqt.ui.lifeindex.model;

import static org.junit.Assert.assertEquals;

import com.weibo.tqt.model.ListItemData;

import org.junit.Test;

public class LifeIndexCardTest {

    private static LifeIndexCard card(int group, int type) {
        ListItemData item = new ListItemData();
        item.setType(type);
        return new LifeIndexCard(group, item);
    }

    @Test
    public void cardStyleIsTheGroupAndTheTypeOrNone() {
        // 32 is 0x20, and adding type 1 gives 0x21; 48 is 0x30, and adding type 4 gives 0x34.
        assertEquals(0x21, card(32, 1).getCardStyle());
        assertEquals(0x34, card(48, 4).getCardStyle());
        assertEquals(-1, card(-1, 1).getCardStyle());
        assertEquals(-1, card(32, 0).getCardStyle());
        assertEquals(-1, card(32, 5).getCardStyle());
    }
}
