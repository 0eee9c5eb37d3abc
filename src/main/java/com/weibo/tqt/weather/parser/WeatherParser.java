/*
 * Parses a full weather XML stream into one WeatherDetail, walking start tags with a pull parser
 * and routing each tag name to its own attribute loop. Tags weather, condition, lifedex, lifedex2,
 * warning and sun set scalar fields directly on the shared detail, so a repeated tag overwrites
 * values from an earlier one. Each foreca or night tag becomes a RawDayRecord collected in a list,
 * which is copied into the detail's forecast array once the document ends. Bad numbers in
 * condition fall back to fixed values, whereas a bad forecast code throws; malformed XML returns
 * null.
 */
package com.weibo.tqt.weather.parser;

import com.weibo.tqt.almanac.RawDayRecord;
import com.weibo.tqt.almanac.WeatherDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherParser {
	/**
	 * Returns null for a null stream or when the pull parser reports malformed XML; otherwise a
	 * detail whose forecast array may be empty but is never null.
	 */
	public static final WeatherDetail parse(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();

			// This one object collects values from every recognised tag, so the order of tags only
			// matters when the same tag or attribute repeats, where the last occurrence wins.
			WeatherDetail weather = new WeatherDetail();
			ArrayList<RawDayRecord> days =  new ArrayList<RawDayRecord>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                    	// The pubdate here sets the publish time, while a pubdate on a warning tag
                    	// goes to a separate field, because the branch is chosen by tag name
                    	// first.
                    	if (xpp.getName().equals("weather") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);
	
	                            if (attrName.equals("pubdate") == true) {
	                                weather.setPublishTime(attrValue);
	                            } else if (attrName.equals("gmt") == true) {
	                                weather.setGmt(attrValue);
	                            } else if (attrName.equals("location") == true) {
	                                weather.setLocation(attrValue);
	                            } else if (attrName.equals("valid") == true) {
	                                // Any value other than "yes" in any letter case, including
	                                // "true", marks the data as not valid.
	                                weather.setValid(attrValue.equalsIgnoreCase("yes"));
	                            } else if (attrName.equals("citycode") == true) {
	                                weather.setCityCode(attrValue);
	                            }
	                        }
                    	} else if (xpp.getName().equals("condition") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);
	
	                            // A code that does not parse keeps its unset default (48, -1), and
	                            // the icon falls back to the next source, as the temperature does.
	                            if (attrName.equals("ycode") == true) {
	                            	try {
	                                weather.setYCode(Integer.parseInt(attrValue));
	                            	} catch (NumberFormatException e) {
	                            	}
	                            } else if (attrName.equals("code") == true) {
	                            	try {
	                                weather.setCode(Integer.parseInt(attrValue));
	                            	} catch (NumberFormatException e) {
	                            	}
	                            } else if (attrName.equals("temp") == true) {
	                            	int temp;
	                            	try {
	                            		float tmp = Float.parseFloat(attrValue);
	                            		// round half away from zero
	                            		if (tmp > 0.0f) {
	                            			temp = (int) (tmp + 0.5f);
	                            		} else {
	                            			temp = (int) (tmp - 0.5f);
	                            		}
	                            	} catch (NumberFormatException e) {
	                            		// An unparseable temperature is still stored, as -274,
	                            		// rather than leaving the field untouched.
	                            		temp = -274;
	                            	}

	                                weather.setTemperature(temp);
	                            } else if (attrName.equals("wind") == true) {
	                                weather.setWind(attrValue);
	                            } else if (attrName.equals("humidity") == true) {
	                            	int humidity;
	                            	try {
	                            		humidity = Integer.parseInt(attrValue);
	                            	} catch (NumberFormatException e) {
	                            		// Humidity must be a plain integer; "65.0" or "65%" fails
	                            		// and stores 101.
	                            		humidity = 101;
	                            	}

	                                weather.setHumidity(humidity);
	                            } else if (attrName.equals ("pm") == true) {
	                            	int pm25;
	                            	try {
	                            		pm25 = Integer.parseInt(attrValue);
	                            	} catch (NumberFormatException e) {
	                            		// A missing or bad pm reading is stored as 0.
	                            		pm25 = 0;
	                            	}

	                            	weather.setPm(pm25);
	                            }
	                        }
                    	} else if (xpp.getName().equals("lifedex") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);

	                            // Life-index values are stored as the raw strings without any
	                            // parsing.
	                            if (attrName.equals("uv") == true) {
	                                weather.setUv(attrValue);
	                            } else if (attrName.equals("cloth") == true) {
	                                weather.setCloth(attrValue);
	                            } else if (attrName.equals("comfort") == true) {
	                                weather.setComfort(attrValue);
	                            } else if (attrName.equals("cold") == true) {
	                                weather.setCold(attrValue);
	                            } else if (attrName.equals("umbrella") == true) {
	                                weather.setUmbrella(attrValue);
	                            } else if (attrName.equals("insolate") == true) {
	                                weather.setInsolate(attrValue);
	                            } else if (attrName.equals("sport") == true) {
	                                weather.setSport(attrValue);
	                            } else if (attrName.equals("cwash") == true) {
	                                weather.setCarWash(attrValue);
	                            } else if (attrName.equals("car") == true) {
	                                weather.setCar(attrValue);
	                            }
	                        }
                    	} else if (xpp.getName().equals("warning") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);

	                            if (attrName.equals("type") == true) {
	                                weather.setWarningType(attrValue);
	                            } else if (attrName.equals("level") == true) {
	                                weather.setWarningLevel(attrValue);
	                            } else if (attrName.equals("pubdate") == true) {
	                                weather.setWarningPublishTime(attrValue);
	                            }
	                        }
                    	} else if (xpp.getName().equals("lifedex2") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);

	                            // The car value from lifedex2 goes to its own field, so it does
	                            // not overwrite the one from a lifedex tag.
	                            if (attrName.equals("car") == true) {
	                                weather.setCar2(attrValue);
	                            }
	                        }
                    	} else if (xpp.getName().equals("foreca") || xpp.getName().equals("night")) {
                            RawDayRecord day = new RawDayRecord();
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                // Unlike ForecastParser, names and values are not trimmed here, so
                                // a padded date such as " " is not treated as empty and is stored.
                                String attrName = xpp.getAttributeName(i);
                                String attrValue = xpp.getAttributeValue(i);

                                if (attrName.equals("date") == true) {
                                	if (attrValue.length() == 0) {
                                		continue;
                                	}
                                    day.setDate(attrValue);
                                } else if (attrName.equals("code") == true) {
                                    // Code values are unguarded, so a non-integer throws
                                    // NumberFormatException, which escapes parse because only
                                    // parser errors are caught.
                                    day.setCode(Integer.parseInt(attrValue));
                                } else if (attrName.equals("code2") == true) {
                                    day.setCode2(Integer.parseInt(attrValue));
                                } else if (attrName.equals("text") == true) {
                                    day.setText(attrValue);
                                } else if (attrName.equals("low") == true) {
                                	// A bad low or high prints a stack trace and leaves that field
                                	// as RawDayRecord initialises it; the record is still added.
                                	try {
                                		day.setLow(Integer.parseInt(attrValue));
                                	} catch (NumberFormatException e) {
                                		e.printStackTrace();
                                	}
                                } else if (attrName.equals("high") == true) {
                                	try {
                                		day.setHigh(Integer.parseInt(attrValue));
                                	} catch (NumberFormatException e) {
                                		e.printStackTrace();
                                	}
                                } else if (attrName.equals("wind") == true) {
                                    day.setWind(attrValue);
                                }
                            }

                            // Day and night entries share one list in document order and are told
                            // apart only by period: 0 for foreca, 1 for night.
                            day.setPeriod(xpp.getName().equals("foreca") ? 0 : 1);

                            days.add(day);
                    	} else if (xpp.getName().equals("sun") == true) {
	                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
	                            String attrName = xpp.getAttributeName(i);
	                            String attrValue = xpp.getAttributeValue(i);

	                            // Rise and set times are kept as the attribute strings,
	                            // unconverted.
	                            if (attrName.equals("rise") == true) {
	                                weather.setSunrise(attrValue);
	                            } else if (attrName.equals("set") == true) {
	                                weather.setSunset(attrValue);
	                            }
	                        }
                    	}
                        break;
                }

                eventType = xpp.next();
            }

			// The array is sized to the list, so toArray copies into this same array held by the
			// detail; five forecast tags give a five-element array.
			RawDayRecord[] dayArray = new RawDayRecord[days.size()];
			weather.setForecasts(dayArray);
			days.toArray(weather.getForecasts());

			return weather;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return null;
	}
}
