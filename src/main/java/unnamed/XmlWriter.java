package unnamed;

import org.kxml2.io.KXmlSerializer;

/**
 * XML serializer over kXML 2: setOutput, startDocument, startTag, attribute, text, endTag,
 * endDocument and flush, each throwing IOException.
 */
public class XmlWriter extends KXmlSerializer {
}
