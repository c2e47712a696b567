package unnamed;

/**
 * A document that XmlReader cannot parse.
 */
public class XmlParseException extends Exception {

	public XmlParseException(String message) {
		super(message);
	}
}
