/*
 * Turns an air-quality XML response into one WeatherResult by streaming through its start tags
 * with a pull parser and filling the result from attributes of four tag names. A response tag
 * whose result attribute is missing or equals "error" ends parsing with null; a tmppm25 tag builds
 * a Pm25Reading, an apc tag builds an IndexInfo and an api tag builds a CityInfo, each attached to
 * the shared result. Tags of other names, text and end tags are skipped. A malformed document also
 * yields null, while a number that fails to parse escapes as an unchecked exception.
 */
package com.weibo.tqt.weather.parser;

import com.weibo.tqt.almanac.CityInfo;
import com.weibo.tqt.almanac.IndexInfo;
import com.weibo.tqt.almanac.Pm25Reading;
import com.weibo.tqt.almanac.WeatherResult;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AirQualityParser {
	/**
	 * Returns null for a null stream, a response marked as failed, or XML the parser rejects;
	 * otherwise returns the result with whichever parts appeared, so a document with none of the
	 * three data tags still gives a non-null, empty result.
	 */
	public static WeatherResult parse(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}

		WeatherResult result = new WeatherResult();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// A null encoding leaves the parser to work out the character encoding from the stream
			// itself.
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// The status check runs wherever a response tag appears, so data parts set
						// by earlier tags are dropped along with the result when it reports an
						// error.
						if(xpp.getName().equals("response")) {
							String status = null;
							for (int i = 0; i < xpp.getAttributeCount(); i ++) {
								String attrName = xpp.getAttributeName(i);
								String attrValue = xpp.getAttributeValue(i);

								if (attrName.equals("result")) {
									status = attrValue;
								}
							}

							if (status == null || status.equals("error")) {
								return null;
							}
						} else if (xpp.getName().equals("tmppm25")) {
							// A fresh reading is built for each tmppm25 tag and replaces the
							// previous one on the result, so only the last such tag counts; the
							// same holds for apc and api.
							Pm25Reading pm25 = new Pm25Reading();
							for (int i = 0; i < xpp.getAttributeCount(); i ++) {
								String attrName = xpp.getAttributeName(i);
								String attrValue = xpp.getAttributeValue(i);

								if (attrName.equals("v")) {
									// Integer.parseInt throws an unchecked NumberFormatException
									// on a non-integer such as "12.5", and nothing here catches
									// it, so it leaves parse.
									pm25.setValue(Integer.parseInt(attrValue));
								} else if (attrName.equals("m")) {
									pm25.setM(Integer.parseInt(attrValue));
								} else if (attrName.equals("h")) {
									pm25.setH(Integer.parseInt(attrValue));
								} else if (attrName.equals("ms")) {
									pm25.setMs(attrValue);
								} else if (attrName.equals("lv")) {
									pm25.setLevel(attrValue);
								}
							}

							result.setDetail(pm25);
						} else if (xpp.getName().equals("apc")) {
							IndexInfo index = new IndexInfo();
							for (int i = 0; i < xpp.getAttributeCount(); i ++) {
								String attrName = xpp.getAttributeName(i);
								String attrValue = xpp.getAttributeValue(i);

								if (attrName.equals("pm10")) {
									// Decimal concentrations are parsed as float and cast, which
									// drops the fraction toward zero: "87.9" is stored as 87.
									index.setPm10((int)Float.parseFloat(attrValue));
								} else if (attrName.equals("pm25")) {
									index.setPm25((int)Float.parseFloat(attrValue));
								} else if (attrName.equals("so2")) {
									index.setSo2((int)Float.parseFloat(attrValue));
								} else if (attrName.equals("no2")) {
									index.setNo2((int)Float.parseFloat(attrValue));
								} else if (attrName.equals("time")) {
									index.setTime(attrValue);
								}
							}

							result.setIndex(index);
						} else if (xpp.getName().equals("api")) {
							CityInfo city = new CityInfo();
							for (int i = 0; i < xpp.getAttributeCount(); i ++) {
								String attrName = xpp.getAttributeName(i);
								String attrValue = xpp.getAttributeValue(i);

								if (attrName.equals("value")) {
									int val = (int)Float.parseFloat(attrValue);
									city.setValue(val);
								} else if (attrName.equals("time")) {
									city.setTime(attrValue);
								} else if (attrName.equals("source")) {
									city.setSource(attrValue);
								} else if (attrName.equals("critical_pollutants")) {
									city.setCriticalPollutants(attrValue);
								} else if (attrName.equals("level")) {
									int level = (int)Float.parseFloat(attrValue);
									city.setLevel(level);
								} else if (attrName.equals("description")) {
									// The 500 check reads only a value set by an earlier attribute
									// of this same tag, so it takes effect only when value
									// precedes description; at 500 or more the fixed label
									// replaces the supplied text.
									if (city.getValue() >= 500) {
										city.setDescription("爆表");
									} else {
										city.setDescription(attrValue);
									}
								} else if (attrName.equals("detail")) {
									city.setDetail(attrValue);
								} else if (attrName.equals("brief")) {
									city.setBrief(attrValue);
								}
							}

							result.setCity(city);
						}
						break;
				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			return null;
		}

		return result;
	}
}
