package ro.dalvetec.contentcompletion.xml.documentation;

import java.io.StringWriter;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import ro.dalvetec.util.TextUtil;

/**
 * SAX handler that will extract text from the documentation element of the schema.
 * The text will be extracted as plain text, or in the case of html documentation, will
 * be reserialized as XML including the html content.
 */
public abstract class XmlDocHandler implements ContentHandler {
    /**
     * Logger
     */
    private static Logger LOG = Logger.getLogger(XmlDocHandler.class.getName());
    /**
     * The text buffer.
     */
    protected StringBuilder textBuffer;
    /**
     * Character buffer (characters from a SAX event are combined in the buffer, and may need flushing
     * to be inserted into the text buffer).
     */
    private StringBuilder charBuffer;
    /**
     * Stack of cumulated elements. Use to keep element info while the parse is inside an element.
     */
    protected Stack<ElementInfo> elementStack = new Stack<ElementInfo>();
    /**
     * XML serializer used in the case of xml (html) documentation.
     */
    protected XMLSerializer  serializer = null;
    /** Io stream used in the case of xml documentation. */
    private StringWriter stringWriter = new StringWriter();
    /**
     * Specify if the handled documentation is plain text.
     */
    protected boolean plainText = true;

    /**
     * Simple constructor.
     *
     * @param plainText the documentation element is in plain text format. If true a simple text
     *                  extraction will take place, otherwise the content will be reserialized
     *                  as xml text.
     */
    public XmlDocHandler(boolean plainText) {
        textBuffer = new StringBuilder();
        charBuffer = new StringBuilder();

        this.plainText = plainText;

        // create an XML serializer.
        OutputFormat outFormat = new OutputFormat("XML", "UTF-8", true);
        // Without a declaration the result is a bare fragment that can be embedded in other
        // markup.
        outFormat.setOmitXMLDeclaration(true);
        serializer = new XMLSerializer(stringWriter, outFormat);
        // Elements are written with their qualified names as given, and no namespace declarations
        // are added.
        serializer.setNamespaces(false);
    }

    /**
     * Get the plain text that resulted from the processed element, or null if no
     * text was used.
     *
     * @return The result of the element processing, null if no content is encountered.
     */
    public String getResult() {
        // if content type is plain text
        if(plainText) {
            String result = textBuffer.toString();
            // Empty output is reported as null in both modes.
            return result.length() > 0 ? result : null;
        } else { // content type is xml (html)
            String result = stringWriter.toString();
            return result.length() > 0 ? result : null;
        }

    }


    @Override
    public void startDocument() throws SAXException {
        // Only the plain-text buffers are renewed here; the serializer output in stringWriter is
        // not cleared.
        textBuffer = new StringBuilder();
        charBuffer = new StringBuilder();

        if(!plainText) {
            serializer.startDocument();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if(plainText) {
            flushCharacters();
        } else {
            serializer.endDocument();
        }
        // The buffer is null until the next startDocument, so flushCharacters must not run in
        // between.
        charBuffer = null;
    }

    /**
     * Decide whether documentation is allowed for the currently processed element.
     */
    protected abstract boolean isDocumentationAllowed();


    /**
     * Called at the start of each element, before the element is pushed on the stack.
     */
    protected abstract void onStartElement(String uri, String localName, Attributes atts) throws SAXException;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Pending text is flushed first, so text before this element lands ahead of the newline or
        // bullet added below, and the spacing check in flushCharacters sees the buffer as it was
        // before the element.
        flushCharacters();

        // Subclasses see the stack without the current element, so the top of the stack is still
        // the parent.
        onStartElement(uri, localName, atts);
        ElementInfo element = new ElementInfo(localName, uri);
        elementStack.push(element);

        // This runs after the push, so the new element counts in the check. An element that turns
        // documentation off is skipped together with its own start tag.
        if(isDocumentationAllowed()) {
            if(plainText) { // handle documentation as plain text
                if (localName.equals("p") || localName.equals("ul") ||
                    localName.equals("dl") || localName.equals("ol") ||
                    localName.equals("br")) {
                    textBuffer.append("\n");
                } else if(localName.equals("li")) {
                    boolean addDash = true;
                    if(elementStack.size() > 1) {
                        // The li itself is already on top of the stack, so its parent is the entry
                        // just below it.
                        ElementInfo parent = elementStack.get(elementStack.size() - 2);
                        if("ol".equals(parent.localName)) {
                            // The count lives on the ol entry, so each list numbers from 1 and a
                            // nested ol keeps its own count.
                            parent.itemCount++;
                            textBuffer.append(' ');
                            // Numbers below 10 get an extra leading space so the prefix keeps the
                            // width of "  * ". Item 3 gives "  3 " and item 12 gives " 12 ". The
                            // width holds up to 99.
                            if(parent.itemCount < 10) {
                                textBuffer.append(' ');
                            }
                            textBuffer.append(parent.itemCount).append(' ');

                            addDash = false;
                        }
                    }
                    if(addDash) {
                        textBuffer.append("  * ");
                    }
                } else if (localName.equals("dt")) {
                    textBuffer.append("  # ");
                } else if(localName.equals("dd")) {
                    textBuffer.append("    - ");
                }
            } else { // handle documentation as xml (html)
                // These wrapper elements are dropped, but their children are still serialized. The
                // matching endElement check must list the same names, or the output tags will not
                // balance.
                if("documentation".equals(localName) || "html".equals(localName) || "body".equals(localName) || "head".equals(localName) || "annotation".equals(localName)) {
                    // do not insert documentation, html, body, head or annotation elements
                } else {
                    serializer.startElement(uri, localName, qName, atts);
                }
            }
        } else {
            LOG.debug("Skip documentation for " + localName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if(isDocumentationAllowed()) {
            if(plainText) {
                // SAX may split one text run across several calls. The buffer joins the pieces
                // before whitespace is collapsed.
                charBuffer.append(ch, start, length);
            } else {
                 serializer.characters(ch, start, length);
            }
        } else {
            LOG.debug("Skip characters "+ new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text is flushed before the end-of-element newline so that the newline follows the text.
        flushCharacters();
        if(isDocumentationAllowed()) {
            if(plainText) {
                if(localName.equals("p") || localName.equals("li") || localName.equals("dt") || localName.equals("dd")) {
                    textBuffer.append("\n");
                }
            } else { // if is xml content. handle documentation as xml (html)
                if("documentation".equals(localName) || "html".equals(localName) || "body".equals(localName) || "head".equals(localName) || "annotation".equals(localName)) {
                    // do not insert documentation, html, body, head or annotation elements
                } else {
                    serializer.endElement(uri, localName, qName);
                }
            }
        }
        // This guards against an end event that has no matching start on the stack.
        if (!elementStack.isEmpty()) {
            elementStack.pop();
        }
    }

    /**
     * Flush characters in the character buffer.
     */
    private void flushCharacters() {
        if(plainText) {
            if (charBuffer.length() > 0) {
                String chars = TextUtil.normalizeAndCollapseWhitespace(charBuffer.toString());
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Chars : |" + chars + "|");
                }

                boolean addSpace = false;

                // A single space is added only when neither side already ends or starts with a
                // space or newline. For example, "foo" followed by "bar" gives "foo bar", while "
                // * " followed by "x" gives no extra space.
                if (chars.length() > 0 && chars.charAt(0) != ' ' && chars.charAt(0) != '\n'
                        && textBuffer.length() > 0 && textBuffer.charAt(textBuffer.length() - 1) != ' '
                        && textBuffer.charAt(textBuffer.length() - 1) != '\n')
                {
                    addSpace = true;
                }

                if (addSpace) {
                    textBuffer.append(' ');
                }

                textBuffer.append(chars);
                // The buffer is cleared so the same text is not appended twice.
                charBuffer = new StringBuilder();
            }
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        // ignore
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if(!plainText) {
            serializer.startPrefixMapping(prefix, uri);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if(!plainText) {
            serializer.endPrefixMapping(prefix);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if(!plainText) {
            serializer.ignorableWhitespace(ch, start, length);
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        if(!plainText) {
            serializer.processingInstruction(target, data);
        }

    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        if(!plainText) {
            serializer.skippedEntity(name);
        }

    }

    /**
     * Represents an element. 
     */
    public static class ElementInfo {
        /**
         * Local name of the element
         */
        public final String localName;
        /**
         * Namespace of the element
         */
        public final String namespaceUri;

        /**
         * The number of items (used in ordered lists)
         */
        protected int itemCount;

        public ElementInfo(String localName, String namespaceUri) {
            this.localName = localName;
            this.namespaceUri = namespaceUri;
        }
    }
}
