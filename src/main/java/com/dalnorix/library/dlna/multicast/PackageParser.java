/*
 * Base class for packet parsers. parsePackage wraps the packet text in a new XmlPullParser and
 * passes it to the subclass's parseDocument, returning null if the parser cannot be created or
 * given its input.
 */
package com.dalnorix.library.dlna.multicast;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class PackageParser {

	/**
	 * Any failure, such as null or non-numeric input, returns defVal; for example, "7x" yields
	 * defVal.
	 */
	protected int parseIntOrDefault(String value, int defVal) {
		int ret = defVal;
		
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	public PackageHead parsePackage(final String packageData){
		PackageHead packet = null;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(new StringReader(packageData));
			packet = parseDocument(xmlPullParser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return packet;
	}

	public abstract PackageHead parseDocument(XmlPullParser parser);

}
