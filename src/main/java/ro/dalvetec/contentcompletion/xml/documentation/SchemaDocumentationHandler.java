package ro.dalvetec.contentcompletion.xml.documentation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that will extract text from a documentation or analogous element. The text will
 * be extracted as plain text, or in the case of html documentation, will be reserialized as
 * XML including the html content.
 */
public class SchemaDocumentationHandler extends XmlDocHandler {
        
    /**
     * Simple constructor.
     *
     * @param plainText <code>true</code> if the documentation element is in plain text format. If true a simple
     *                  text extraction will take place, otherwise the content will be reserialized
     *                  as XML text.
     */
    public SchemaDocumentationHandler(boolean plainText) {
        super(plainText);
    }

    @Override
    protected boolean isDocumentationAllowed() {
        boolean skip = false;
        // skip content in a schema appinfo element.
        if(elementStack != null && elementStack.size() > 0) {
            // The whole stack is scanned, so content at any depth below xs:appinfo is skipped.
            // This includes the appinfo start tag itself, because it is pushed before this check.
            for (int i = elementStack.size() - 1; i >= 0; i--) {
                ElementInfo elementInfo = elementStack.get(i);
                if ("appinfo".equals(elementInfo.localName) && "http://www.w3.org/2001/XMLSchema".equals(elementInfo.namespaceUri)) {
                    skip = true;
                    break;
                }

            }
        }
        return !skip;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // The serialized fragment is wrapped in a single html/body pair. Any html or body in the
        // source is suppressed by the base class, so the pair is never doubled.
        if(!plainText) {
            // insert html and body elements
            serializer.startElement(null, "html", null, null);
            serializer.startElement(null, "body", null, null);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if(!plainText) {
            // insert closing html and body elements
            serializer.endElement(null, "body", null);
            serializer.endElement(null, "html", null);
        }
        super.endDocument();
    }

    @Override
    protected void onStartElement(String uri, String localName, Attributes atts) {
        if(plainText) {
            if("http://www.w3.org/2001/XMLSchema".equals(uri)) {
                if("documentation".equals(localName)) {
                    // Each xs:documentation block starts after a blank line. When the block has an
                    // xml:lang value, a tag such as "[en] " is written before its text.
                    textBuffer.append("\n\n");
                    // The lookup is by qualified name, so only the literal "xml:lang" attribute is
                    // found.
                    String lang = atts.getValue("xml:lang");
                    if(lang != null && !"".equals(lang.trim())) {
                        textBuffer.append("[").append(lang).append("] ");
                    }
                }
            }
        }
    }
}
