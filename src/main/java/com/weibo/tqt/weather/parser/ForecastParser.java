/*
 * Reads a forecast XML stream into a RawDayList holding one RawDayRecord per foreca start tag, in
 * document order. Attributes are trimmed before use; an empty date is left unset and unparseable
 * low or high values are ignored, while a bad code or code2 escapes as an unchecked exception.
 * Every record is marked as period 0. A document with no foreca tags gives an empty array, and
 * malformed XML gives null.
 */
package com.weibo.tqt.weather.parser;

import com.weibo.tqt.almanac.RawDayList;
import com.weibo.tqt.almanac.RawDayRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ForecastParser {
	/**
	 * Null is returned for a null stream or when the pull parser reports malformed XML; everything
	 * else either returns a list or throws.
	 */
	public static final RawDayList parse(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();

			ArrayList<RawDayRecord> days = new ArrayList<RawDayRecord>();
			RawDayList dayList = new RawDayList();

			while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("foreca")) {
                            RawDayRecord day = new RawDayRecord();
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                // Trimming both sides means " date " and "date" match alike and a
                                // whitespace-only value counts as empty.
                                String attrName = xpp.getAttributeName(i).trim();
                                String attrValue = xpp.getAttributeValue(i).trim();

                                if (attrName.equals("date") == true) {
                                	// Skips only this attribute, so a record with an empty date is
                                	// still kept, just without a date set.
                                	if (attrValue.length() == 0) {
                                		continue;
                                	}
                                    day.setDate(attrValue);
                                } else if (attrName.equals("code") == true) {
                                    // Unlike low and high, code and code2 are not guarded, so a
                                    // value like "n/a" throws NumberFormatException out of parse.
                                    day.setCode(Integer.parseInt(attrValue));
                                } else if (attrName.equals("code2") == true) {
                                    day.setCode2(Integer.parseInt(attrValue));
                                } else if (attrName.equals("text") == true) {
                                    day.setText(attrValue);
                                } else if (attrName.equals("low") == true) {
                                	// A failed temperature parse leaves the record's low as
                                	// RawDayRecord initialises it; nothing is logged.
                                	try {
                                		day.setLow(Integer.parseInt(attrValue));
                                	} catch (NumberFormatException e) {
                                	}
                                } else if (attrName.equals("high") == true) {
                                	try {
                                		day.setHigh(Integer.parseInt(attrValue));
                                	} catch (NumberFormatException e) {
                                	}
                                } else if (attrName.equals("wind") == true) {
                                    day.setWind(attrValue);
                                }
                            }

                            // All records from this parser are period 0; WeatherParser uses 1 for
                            // night tags.
                            day.setPeriod(0);

                            days.add(day);
                        }
                        break;
                }

                eventType = xpp.next();
            }

			// The array is sized to the list, so toArray fills this exact array in place and
			// getDays returns it populated; with three tags it holds three records.
			dayList.setDays(new RawDayRecord[days.size()]);
			days.toArray(dayList.getDays());
			return dayList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return null;
	}
}
