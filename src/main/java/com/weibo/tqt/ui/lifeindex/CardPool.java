/*
 * Keeps a reuse pool of life-index card views, so a card of a given group and type is inflated
 * only when no earlier one is waiting. obtainCard splits a packed style code into a group (32 or
 * 48 in the high four bits) and a card type (1 to 4 in the low four bits). It then takes the first
 * pooled card of that class or inflates that card's layout. recycleCard clears a card's icons and
 * appends it to the list for its class, and getInstance hands out one shared pool per Context.
 */
package com.weibo.tqt.ui.lifeindex;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;

import sina.mobile.tianqitongtv.R;

public final class CardPool {
	/**
	 * Compared by identity in getInstance and used as the inflater's Context for every new card.
	 */
	private Context context;
	
	/**
	 * Kept while the same Context asks for it. A call with another Context, such as a recreated
	 * Activity, starts a new pool, so no card is inflated with or kept from a Context that is gone.
	 */
	private static CardPool instance = null;
	
	/**
	 * One list per concrete card class. Obtain removes a card from the front before handing it
	 * out, so the caller owns it until it passes it back to recycleCard, which appends it. Nothing
	 * checks for a card already in a list, so recycling the same card twice adds it twice.
	 */
	private ArrayList<HomepageLifeIndexStyle2IconTextCard> style2IconTextCards = new ArrayList<HomepageLifeIndexStyle2IconTextCard>();
	private ArrayList<HomepageLifeIndexStyle2TwoIconTextCard> style2TwoIconTextCards = new ArrayList<HomepageLifeIndexStyle2TwoIconTextCard>();
	private ArrayList<HomepageLifeIndexStyle2TwoTextCard> style2TwoTextCards = new ArrayList<HomepageLifeIndexStyle2TwoTextCard>();
	private ArrayList<HomepageLifeIndexStyle2SunRiseSetCard> style2SunRiseSetCards = new ArrayList<HomepageLifeIndexStyle2SunRiseSetCard>();
	
	/**
	 * The same four card kinds for the style3 group, kept apart so a style3 request never receives
	 * a style2 view.
	 */
	private ArrayList<HomepageLifeIndexStyle3IconTextCard> style3IconTextCards = new ArrayList<HomepageLifeIndexStyle3IconTextCard>();
	private ArrayList<HomepageLifeIndexStyle3TwoIconTextCard> style3TwoIconTextCards = new ArrayList<HomepageLifeIndexStyle3TwoIconTextCard>();
	private ArrayList<HomepageLifeIndexStyle3TwoTextCard> style3TwoTextCards = new ArrayList<HomepageLifeIndexStyle3TwoTextCard>();
	private ArrayList<HomepageLifeIndexStyle3SunRiseSetCard> style3SunRiseSetCards = new ArrayList<HomepageLifeIndexStyle3SunRiseSetCard>();
	
	private CardPool(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null for a null Context. Any Context that is a different object replaces the pool,
	 * and with it every card the previous pool held.
	 */
	public static CardPool getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance != null && instance.context == context) {
			return instance;
		} else {
			instance = new CardPool(context);
			return instance;
		}
	}

	// style: 1 图标文字, 2 双图标文字, 3 双文字, 4 日出日落
	private BaseLifeIndexCard obtainStyle2Card(int style){
		// Types 1 to 4 pick the list and layout; any other type falls through the switch and
		// returns null. inflate gets a null root, so a new card has no layout params until it is
		// added to a parent, and the cast requires the layout's root element to be the matching
		// card class.
		BaseLifeIndexCard ret = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch(style){
			case 1:
				ret = (style2IconTextCards.size() > 0)? style2IconTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style2_icon_text_card, null);
				break;
			case 2:
				ret = (style2TwoIconTextCards.size() > 0)? style2TwoIconTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style2_two_icon_text_card, null);
				break;
			case 3:
				ret = (style2TwoTextCards.size() > 0)? style2TwoTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style2_two_text_card, null);
				break;
			case 4:
				ret = (style2SunRiseSetCards.size() > 0)? style2SunRiseSetCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style2_sun_rise_set_card, null);
				break;
		}
		return ret;
	}
	
	private BaseLifeIndexCard obtainStyle3Card(int style){
		// Mirrors obtainStyle2Card for the style3 lists and layouts, with the same types 1 to 4
		// and null for anything else.
		BaseLifeIndexCard ret = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch(style){
			case 1:
				ret = (style3IconTextCards.size() > 0)? style3IconTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style3_icon_text_card, null);
				break;
			case 2:
				ret = (style3TwoIconTextCards.size() > 0)? style3TwoIconTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style3_two_icon_text_card, null);
				break;
			case 3:
				ret = (style3TwoTextCards.size() > 0)? style3TwoTextCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style3_two_text_card, null);
				break;
			case 4:
				ret = (style3SunRiseSetCards.size() > 0)? style3SunRiseSetCards.remove(0): (BaseLifeIndexCard)inflater.inflate(R.layout.homepage_life_index_style3_sun_rise_set_card, null);
				break;
		}
		return ret;
	}
	
	// cardStyle 高4位为样式(32: style2, 48: style3)，低4位为卡片类型
	public BaseLifeIndexCard obtainCard(int cardStyle) {
		// Example: cardStyle 0x23 (35) gives 35 & 0xf0 = 32, the style2 group, and 35 & 0xf = 3, a
		// two-text card. A group other than 32 or 48 returns null, as does an unknown type within
		// a known group, so callers must handle null.
		BaseLifeIndexCard ret = null;
		switch (cardStyle & 0xf0) {
			case 32:
				ret = obtainStyle2Card(cardStyle & 0xf);
				break;
			case 48:
				ret = obtainStyle3Card(cardStyle & 0xf);
				break;
		}
		return ret;
	}
	
	/**
	 * A null card is ignored. The group comes from the card's own getCardStyle, while the list
	 * inside the group is chosen by its class. A card whose high bits are neither 32 nor 48 is
	 * cleared but not pooled, so a later obtain inflates a new one.
	 */
	public void recycleCard(BaseLifeIndexCard card) {
		if (card != null) {
			card.clearIcons();
			switch(card.getCardStyle() & 0xf0){
				case 32:
					recycleStyle2Card(card);
					break;
				case 48:
					recycleStyle3Card(card);
					break;
			}
			
		}
	}

	private void recycleStyle3Card(BaseLifeIndexCard card) {
		// A card matching none of the four style3 classes is not kept.
		card.clearIcons();
		if (card instanceof HomepageLifeIndexStyle3IconTextCard) {
			style3IconTextCards.add((HomepageLifeIndexStyle3IconTextCard) card);
		} else if(card instanceof HomepageLifeIndexStyle3TwoIconTextCard ){
			style3TwoIconTextCards.add((HomepageLifeIndexStyle3TwoIconTextCard)card);
		} else if(card instanceof HomepageLifeIndexStyle3TwoTextCard){
			style3TwoTextCards.add((HomepageLifeIndexStyle3TwoTextCard)card);
		} else if(card instanceof HomepageLifeIndexStyle3SunRiseSetCard){
			style3SunRiseSetCards.add((HomepageLifeIndexStyle3SunRiseSetCard)card);
		}
	}

	private void recycleStyle2Card(BaseLifeIndexCard card) {
		// A card matching none of the four style2 classes is not kept.
		card.clearIcons();
		if (card instanceof HomepageLifeIndexStyle2IconTextCard) {
			style2IconTextCards.add((HomepageLifeIndexStyle2IconTextCard) card);
		} else if(card instanceof HomepageLifeIndexStyle2TwoIconTextCard){
			style2TwoIconTextCards.add((HomepageLifeIndexStyle2TwoIconTextCard)card);
		} else if(card instanceof HomepageLifeIndexStyle2TwoTextCard){
			style2TwoTextCards.add((HomepageLifeIndexStyle2TwoTextCard)card);
		} else if(card instanceof HomepageLifeIndexStyle2SunRiseSetCard){
			style2SunRiseSetCards.add((HomepageLifeIndexStyle2SunRiseSetCard)card);
		}
	}
}
