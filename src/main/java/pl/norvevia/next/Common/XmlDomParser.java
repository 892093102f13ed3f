package pl.norvevia.next.Common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses the XML bodies of the frames into a DOM document. Whitespace text nodes are kept, so
 * readers skip them by name.
 */
public class XmlDomParser {
	private Document XmlDoc = null;

	public XmlDomParser() {
	}

	/**
	 * Parses xml at once. Empty text parses nothing, and text that does not parse leaves
	 * getXmlDoc() null.
	 */
	public XmlDomParser(String xml) {
		if (xml.length() > 0)
			ReadFromString(xml);
	}

	/**
	 * Replaces the document with the one read from xml. Returns false, with no document, when
	 * xml does not parse.
	 */
	public boolean ReadFromString(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			XmlDoc = builder.parse(new InputSource(new StringReader(xml)));
			return true;
		} catch (Exception ex) {
			XmlDoc = null;
			return false;
		}
	}

	public Document getXmlDoc() {
		return XmlDoc;
	}
}
