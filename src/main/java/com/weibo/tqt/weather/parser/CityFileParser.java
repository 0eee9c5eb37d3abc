package com.weibo.tqt.weather.parser;

import com.weibo.tqt.almanac.PlaceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the city voice file answer, &lt;city url="http://.../CODE.cit"/&gt;, into a PlaceInfo whose
 * name is the file's URL; null when there is no city element with a url.
 */
public class CityFileParser {
	public static final PlaceInfo parse(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			xpp.setInput(inputStream, null);

			// Returns at the first city element with a non-empty url; a city without one is
			// skipped and the scan goes on.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("city")) {
					String url = xpp.getAttributeValue(null, "url");
					if (url != null && url.length() != 0) {
						PlaceInfo place = new PlaceInfo();
						place.setName(url);
						return place;
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML gives null, the same as no match, but a read failure still throws
			// IOException. The stream is left open.
			e.printStackTrace();
		}
		return null;
	}
}
