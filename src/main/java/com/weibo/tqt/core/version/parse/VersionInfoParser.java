/*
 * Reads the version XML with a pull parser into one VersionInfo. The outer loop handles start tags
 * in document order, reading the <root> attributes and the texts of <intro>, <down>, <url> and
 * <version>. On <app> it hands the rest of the document to an inner loop that fills an AppInfo. It
 * then returns at once, so elements after <app> never reach the outer handlers.
 */
package com.weibo.tqt.core.version.parse;

import com.weibo.tqt.core.version.model.AppInfo;
import com.weibo.tqt.core.version.model.VersionInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VersionInfoParser {
	/**
	 * 解析版本升级信息的配置文件
	 * 
	 * @param inputStream 配置文件数据流
	 * @return 返回解析后的版本升级信息，该信息可能为NULL表示解析失败
	 */
	public static VersionInfo parseVersionInfo(InputStream inputStream)
			throws IOException {
		// A null stream returns null, the same value a parse error gives.
		if(null == inputStream )
			return null;
		VersionInfo index = new VersionInfo();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName() returns the local name without any prefix.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(inputStream, null);

			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
					.next()) {
				if (type == XmlPullParser.START_TAG) {

					String tagName = parser.getName();

					if (tagName.equals("root")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equals("code")) {
								// Integer.parseInt throws NumberFormatException on a non-numeric
								// value, and this method does not catch it.
								index.setCode(Integer.parseInt(value));
							} else if (name.equals("model")) {
								index.setModel(Integer.parseInt(value));
							} else if (name.equals("message")) {
								index.setMessage(value);
								// Turns each literal backslash followed by n into a real newline,
								// so a value written as one line with that pair in the middle
								// becomes two lines.
								index.setMessage(index.getMessage().replace(
										"\\n", "\n"));
							}
						}
					} else if (tagName.equals("intro")) {
						// next() moves onto the element's text event, so these tags are read as
						// plain text only.
						parser.next();
						index.setIntro(parser.getText());
						// An empty intro has no text, and stays null.
						if (index.getIntro() != null) {
							index.setIntro(index.getIntro().replace("\\n", "\n"));
						}
					} else if (tagName.equals("down")) {
						parser.next();
						index.setDown(parser.getText());
					} else if (tagName.equals("url")) {
						parser.next();
						index.setUrl(parser.getText());
					} else if (tagName.equals("version")) {
						parser.next();
						// An empty or non-numeric version throws out of this method, because
						// Float.parseFloat rejects both null and bad text.
						index.setVersion(Float.parseFloat(parser.getText()));
					} else if ("app".equals(tagName)) {
						parser.next();
						int appType = parser.getEventType();
						AppInfo appInfo = new AppInfo();
						while (appType != XmlPullParser.END_DOCUMENT) {
							// The name is read before the next() below, because once the parser
							// moves onto the text event there is no tag name.
							String appTagName = parser.getName();
							switch (appType) {
							case XmlPullParser.START_TAG:
							    // Moves to the tag's text. For an empty tag this lands on END_TAG,
							    // and the field is set to null.
							    parser.next();
								if ("name".equals(appTagName)) {
									appInfo.setName(parser.getText());
								} else if ("detail".equals(appTagName)) {
									appInfo.setDetail(parser.getText());
								} else if ("url".equals(appTagName)) {
									appInfo.setUrl(parser.getText());
								} else if ("icon".equals(appTagName)) {
									appInfo.setIcon(parser.getText());
								} else if ("size".equals(appTagName)) {
									appInfo.setSize(parser.getText());
								} else if ("pkg_name".equals(appTagName)) {
									appInfo.setPkgName(parser.getText());
								} else if ("version_code".equals(appTagName)) {
									appInfo.setVersionCode(parser.getText());
								} else if ("version_name".equals(appTagName)) {
									appInfo.setVersionName(parser.getText());
								}
								break;
							default:
								break;
							}
							// Advances past the text. The loop ends only at END_DOCUMENT, so
							// matching tags anywhere after <app> also land in appInfo.
							appType = parser.next();
						}
						index.setApp(appInfo);
						return index;
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML yields null, while an IOException from reading propagates to the
			// caller.
			index = null;
		}
		return index;
	}
}
