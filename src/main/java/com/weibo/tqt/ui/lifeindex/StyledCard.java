/*
 * Declares one method that returns a card's style code.
 */
package com.weibo.tqt.ui.lifeindex;

interface StyledCard {
	public int getCardStyle();
}
