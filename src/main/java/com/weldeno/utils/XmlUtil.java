package com.weldeno.utils;

import com.weldeno.internal.data.SourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the channel's SourceInfo.xml. The userid, sourceid and version values may be given
 * either as attributes or as element text, in any letter case.
 */
public class XmlUtil {
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_SOURCE_ID = "sourceid";
    private static final String KEY_VERSION = "version";

    /**
     * Returns null when the stream is null or holds none of the known values; malformed XML or
     * numbers are reported as IOException.
     */
    public static SourceInfo sourceInfodataParser(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        SourceInfo info = new SourceInfo();
        boolean found = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        found |= setField(info, parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    String name = parser.getName();
                    if (isField(name)) {
                        String text = parser.nextText();
                        found |= setField(info, name, text);
                    }
                }
                event = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            throw new IOException("SourceInfo.xml parse error: " + e.getMessage());
        }
        catch (NumberFormatException e) {
            throw new IOException("SourceInfo.xml number error: " + e.getMessage());
        }
        return found ? info : null;
    }

    private static boolean isField(String name) {
        if (name == null) {
            return false;
        }
        String key = name.toLowerCase(Locale.ENGLISH);
        return KEY_USER_ID.equals(key) || KEY_SOURCE_ID.equals(key) || KEY_VERSION.equals(key);
    }

    /** Stores a non-blank value under its field; returns whether anything was set. */
    private static boolean setField(SourceInfo info, String name, String value) {
        if (!isField(name) || value == null) {
            return false;
        }
        value = value.trim();
        if (value.length() == 0) {
            return false;
        }
        String key = name.toLowerCase(Locale.ENGLISH);
        if (KEY_USER_ID.equals(key)) {
            info.userId = Integer.parseInt(value);
        } else if (KEY_SOURCE_ID.equals(key)) {
            info.sourceId = Integer.parseInt(value);
        } else {
            info.version = Float.parseFloat(value);
        }
        return true;
    }
}
