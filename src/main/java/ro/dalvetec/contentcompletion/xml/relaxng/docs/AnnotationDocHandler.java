package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ro.dalvetec.contentcompletion.xml.documentation.XmlDocHandler;
import ro.dalvetec.exml.options.Options;

/**
 * Documentation handler for RELAX NG annotations.
 */
public class AnnotationDocHandler extends XmlDocHandler {

	private boolean useAllAnnotations;
	/**
	 * Stays true until an element other than the fake root starts, so no line break is emitted
	 * before the first real content.
	 */
	private boolean atStart = true;
	
	/**
	 * Constructor.
	 */
	public AnnotationDocHandler(boolean removeRoot) {
		super(removeRoot);
	}
	
    public void startDocument() throws SAXException {
    	super.startDocument();
    	// Read once per document, so a change to the option takes effect on the next parse.
    	useAllAnnotations = Options.getInstance().getBooleanProperty("code.insight.use.all.relaxng.annotations.as.documentation");
    }
		
    @Override
	protected boolean isDocumentationAllowed() {
    	// When the option is on, every annotation counts as documentation, whatever its namespace.
    	boolean result = useAllAnnotations;
		if (!result && !elementStack.isEmpty()) {
			// Otherwise text counts only under an HTML root, inside a compatibility-annotations
			// element at the top of the stack, or under the fake root that buildDoc opens in HTML
			// mode.
			result = inHtmlRoot() || "http://relaxng.org/ns/compatibility/annotations/1.0".equals(elementStack.peek().namespaceUri) || AnnotationDocExtractor.FAKE_ROOT.equals(elementStack.get(0).localName);
		}
		return result;
	}
	
	/**
	 * Check if the root element in stack is an HTML element.
	 * 
	 * @return <code>true</code> if there is an HTML root element.
	 */
	private boolean inHtmlRoot() {
		return !elementStack.isEmpty() && "http://www.w3.org/1999/xhtml".equals(elementStack.get(0).namespaceUri);
	}
		
	/**
	 * Check if we are in Schematron
	 * 
	 * @return <code>true</code> if we are in Schematron
	 */
	private boolean inSchematron() {
		boolean result = false;
		if (!elementStack.isEmpty()) {
			String ns = elementStack.peek().namespaceUri;
			result = "http://purl.oclc.org/dsdl/schematron".equals(ns) || "http://www.ascc.net/xml/schematron".equals(ns);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// Schematron elements go straight onto the stack and bypass the superclass, so
		// inSchematron can see them and their text can be dropped.
		if ("http://purl.oclc.org/dsdl/schematron".equals(namespaceURI) ||
			"http://www.ascc.net/xml/schematron".equals(namespaceURI)) {
			ElementInfo info = new ElementInfo(localName, namespaceURI);
			elementStack.push(info);
		} else {
			super.startElement(namespaceURI, localName, qName, atts);
		}

		if (!AnnotationDocExtractor.FAKE_ROOT.equals(localName)) {
			atStart = false;
		}
	}

	@Override
	protected void onStartElement(String uri, String localName, Attributes attributes) throws SAXException {
		// No break is emitted under an HTML root. A newline goes into the buffer when the stack is
		// empty in plain-text mode. A br element is emitted when exactly one element is on the stack
		// in HTML mode.
		if (!atStart && isDocumentationAllowed() && !inHtmlRoot()) {
			if (elementStack.isEmpty() && plainText) {
				textBuffer.append("\n");
			} else if (elementStack.size() == 1 && !plainText && !atStart) {
				serializer.startElement(null, "br", null, null);
				serializer.endElement(null, "br", null);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("http://purl.oclc.org/dsdl/schematron".equals(namespaceURI) ||
			"http://www.ascc.net/xml/schematron".equals(namespaceURI)) {
			// A Schematron end tag that arrives with nothing on the stack is ignored.
			if (!elementStack.isEmpty()) {
				elementStack.pop();
			}
		} else {
			super.endElement(namespaceURI, localName, qName);
		}
	}
	
	/**
	 * Ignore characters from Schematron elements
	 * 
	 * {@inheritDoc}
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Only the innermost element is checked.
		if (!inSchematron()) {
			super.characters(ch, start, length);
		}
	}
	
}
