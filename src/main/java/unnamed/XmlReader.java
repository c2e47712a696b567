package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML 2. Event codes are XmlPullParser's: 0 start of document, 1 end of
 * document, 2 start tag, 3 end tag, 4 text. Parse errors come out as XmlParseException.
 */
public class XmlReader {

	private KXmlParser parser = new KXmlParser();

	public void setInput(InputStream in, String encoding) throws XmlParseException {
		try {
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public void open(InputStream in, String encoding) throws XmlParseException {
		setInput(in, encoding);
	}

	public int getEventType() throws XmlParseException {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public int next() throws XmlParseException, IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	/**
	 * Reads the text of the current element and moves to its end tag.
	 */
	public String nextText() throws XmlParseException, IOException {
		try {
			return parser.nextText();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public String getName() {
		return parser.getName();
	}

	public String getText() {
		return parser.getText();
	}

	/**
	 * On a text event: whether the text is only white space.
	 */
	public boolean isEmptyText() throws XmlParseException {
		try {
			return parser.isWhitespace();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	public boolean isEmptyElement() throws XmlParseException {
		return isEmptyText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int i) {
		return parser.getAttributeName(i);
	}

	public String getAttributeValue(int i) {
		return parser.getAttributeValue(i);
	}

	public String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}
}
