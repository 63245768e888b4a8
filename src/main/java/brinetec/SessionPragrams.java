/*
 * Reads one XML start tag's attributes into name-value pairs and writes the same pairs back as a
 * class_pragrams tag, so a load followed by a save keeps their order and values.
 */
package brinetec;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * One class_pragrams entry of the classes manager: its attributes, kept in order and written back
 * unchanged.
 */
public class SessionPragrams {
	public String mPakagename;
	Vector<String[]> mAttributes = new Vector<String[]>();

	public SessionPragrams(XmlPullParser pullParser) {
		for (int i = 0; i < pullParser.getAttributeCount(); i++) {
			String[] attribute = { pullParser.getAttributeName(i), pullParser.getAttributeValue(i) };
			mAttributes.add(attribute);
			// Only an attribute named exactly mPakagename sets the field; if it repeats, the last
			// value wins, and with none the field stays null.
			if ("mPakagename".equals(attribute[0])) {
				mPakagename = attribute[1];
			}
		}
	}

	public void serializerPragrams(XmlSerializer serializer) throws IOException {
		serializer.startTag("", "class_pragrams");
		for (String[] attribute : mAttributes) {
			serializer.attribute("", attribute[0], attribute[1]);
		}
		serializer.endTag("", "class_pragrams");
	}
}
