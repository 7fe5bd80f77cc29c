package org.newdawn.touchapi.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML util particularly designed to be used on an android system.
 * 
 */
public class AndroidXMLUtil extends XMLUtil {

	/**
	 * Wrap a DOM element into an XMLElement for later processing
	 * 
	 * @param parent The parent of the element
	 * @param element The element to wrap
	 * @return The wrapped element
	 */
	private static XMLElement wrap(XMLElement parent, Element element)
	{
		XMLElement ret = new XMLElement(parent, element.getNodeName());
		NamedNodeMap attrs = element.getAttributes();
		for (int i=0;i<attrs.getLength();i++) {
			Node node = attrs.item(i);
			ret.addAttribute(node.getNodeName(), node.getNodeValue());
		}
		
		NodeList list = element.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
			    // Only element children are kept. Text, comments and processing instructions are
			    // dropped, so element text is not carried into the wrapped tree.
			    ret.addChild(AndroidXMLUtil.wrap(ret, (Element) node));
			}
		}
		
		return ret;
	}
	
	/**
	 * Parse a block of XML content returning the top level element.
	 * 
	 * @param content The XML content to parse
	 * @return The first element on that XML
	 */
	@Override
	public XMLElement parseImpl(String content) throws IOException {
	    // A new builder is made on every call, so the null check always passes, and parses do not
	    // share a builder.
	    DocumentBuilder builder = null;
	    if (builder == null) {
	        try {
        	    builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        } catch (Throwable e) {
	            IOException fail = new IOException("Failed to parse XML");
	            fail.initCause(e);
	            throw fail;
	        }
	    }
	    
		try {
			// getBytes uses the platform default charset, which must match any encoding declared
			// in the XML. Any parse failure, including a null content, comes back as an
			// IOException with the cause attached.
			Document doc = builder.parse(new ByteArrayInputStream(content.getBytes()));
			Element element = doc.getDocumentElement();
		
			return wrap(null, element);
		} catch (Throwable e) {
			IOException fail = new IOException("Failed to parse XML");
			fail.initCause(e);
			throw fail;
		}
	}
}
