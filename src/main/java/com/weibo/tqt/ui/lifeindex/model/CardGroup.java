/*
 * Holds one group of life-index cards together with its style, stored in the packed 32 or 48 form.
 */
package com.weibo.tqt.ui.lifeindex.model;

import java.util.ArrayList;

public class CardGroup {
	/**
	 * Stays -1 until setStyle receives 2 or 3.
	 */
	private int style = -1;
	/**
	 * Null until setCards; getCards returns the stored list itself.
	 */
	private ArrayList<LifeIndexCard> cards = null;

	public int getStyle() {
		return style;
	}

	// 2 -> 32, 3 -> 48；其它值不改变当前样式
	public void setStyle(int style) {
		if(style == 2){
			this.style = 32;
		}else if(style == 3){
			this.style = 48;
		}
	}

	public ArrayList<LifeIndexCard> getCards() {
		return cards;
	}

	public void setCards(ArrayList<LifeIndexCard> cards) {
		this.cards = cards;
	}
}
