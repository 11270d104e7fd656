package ro.dalvetec.exml.editor.refactoring;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import ro.dalvetec.exml.modules.type.ModuleType;

/**
 * Tells which refactorings a selection of an XML document allows. The document is read as a DOM
 * whose nodes keep their offsets in its text (see {@link #parse(String)}).
 */
public class RefactoringSupport {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(RefactoringSupport.class.getName());
  /**
   * The XSLT namespace.
   */
  public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";
  /**
   * The user data key of a node's start offset.
   */
  private static final String START = "start";
  /**
   * The user data key of the offset after a node.
   */
  private static final String END = "end";
  /**
   * The user data key of the offset after an element's start tag.
   */
  private static final String START_TAG_END = "startTagEnd";
  /**
   * The user data key of the DOM's text.
   */
  private static final String TEXT = "text";
  /**
   * The XSLT elements that are not part of a template body where they stand.
   */
  private static final List<String> NOT_IN_BODY = Arrays.asList("param", "with-param", "sort", "when", "otherwise");

  /**
   * Reads a document as a DOM whose nodes keep their offsets in the text: the elements, the
   * comments and processing instructions, and the text between them (merged in one node).
   *
   * @param text The text of an XML document.
   * @return The DOM, null when the text is not well-formed.
   */
  public static Document parse(final String text) {
    try {
      final Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      dom.setUserData(TEXT, text, null);
      final List<Integer> lines = new ArrayList<Integer>();
      lines.add(0);
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
          lines.add(i + 1);
        }
      }
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      DefaultHandler2 handler = new DefaultHandler2() {
        private Locator locator;
        private Node current = dom;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        /**
         * @return The offset after the event being reported.
         */
        private int offset() {
          return lines.get(locator.getLineNumber() - 1) + locator.getColumnNumber() - 1;
        }

        /**
         * Adds a node at the current place, ending at the current offset.
         *
         * @param node The node.
         * @param opening How the node's markup starts.
         */
        private void add(Node node, String opening) {
          int end = offset();
          node.setUserData(START, text.lastIndexOf(opening, end - 1), null);
          node.setUserData(END, end, null);
          current.appendChild(node);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          Element element = dom.createElementNS(uri.isEmpty() ? null : uri, qName);
          for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i);
            String ns = name.equals("xmlns") || name.startsWith("xmlns:") ? XMLConstants.XMLNS_ATTRIBUTE_NS_URI
                : atts.getURI(i);
            element.setAttributeNS(ns.isEmpty() ? null : ns, name, atts.getValue(i));
          }
          element.setUserData(START_TAG_END, offset(), null);
          add(element, "<");
          current = element;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          current.setUserData(END, offset(), null);
          current = current.getParentNode();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          if (current.getLastChild() instanceof Text) {
            ((Text) current.getLastChild()).appendData(new String(ch, start, length));
          } else if (current != dom) {
            current.appendChild(dom.createTextNode(new String(ch, start, length)));
          }
        }

        @Override
        public void comment(char[] ch, int start, int length) {
          add(dom.createComment(new String(ch, start, length)), "<!--");
        }

        @Override
        public void processingInstruction(String target, String data) {
          add(dom.createProcessingInstruction(target, data), "<?");
        }
      };
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      reader.parse(new InputSource(new StringReader(text)));
      placeText(dom.getDocumentElement());
      return dom;
    } catch (Exception e) {
      logger.debug("Not well-formed: " + e);
      return null;
    }
  }

  /**
   * Gives the text nodes in an element's tree the offsets of the markup around them.
   *
   * @param element The element.
   */
  private static void placeText(Element element) {
    int previousEnd = startTagEnd(element);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Text) {
        child.setUserData(START, previousEnd, null);
        child.setUserData(END, child.getNextSibling() != null ? start(child.getNextSibling()) : contentEnd(element), null);
      } else if (child instanceof Element) {
        placeText((Element) child);
      }
      previousEnd = end(child);
    }
  }

  /**
   * @param dom A DOM from {@link #parse(String)}.
   * @return The text it was read from.
   */
  public static String text(Document dom) {
    return (String) dom.getUserData(TEXT);
  }

  /**
   * @param node A node of a DOM from {@link #parse(String)}.
   * @return The offset where its markup starts.
   */
  public static int start(Node node) {
    return (Integer) node.getUserData(START);
  }

  /**
   * @param node A node of a DOM from {@link #parse(String)}.
   * @return The offset after its markup (for an element, after its end tag).
   */
  public static int end(Node node) {
    return (Integer) node.getUserData(END);
  }

  /**
   * @param element An element of a DOM from {@link #parse(String)}.
   * @return The offset after its start tag.
   */
  public static int startTagEnd(Element element) {
    return (Integer) element.getUserData(START_TAG_END);
  }

  /**
   * @param element An element of a DOM from {@link #parse(String)}.
   * @return The offset of its end tag, the end of its start tag when it has none.
   */
  private static int contentEnd(Element element) {
    return Math.max(startTagEnd(element), text(element.getOwnerDocument()).lastIndexOf('<', end(element) - 1));
  }

  /**
   * @param node A node.
   * @param localName A local name.
   * @return <code>true</code> when the node is the XSLT element of that name.
   */
  public static boolean isXsl(Node node, String localName) {
    return node instanceof Element && XSL_NAMESPACE.equals(node.getNamespaceURI())
        && localName.equals(node.getLocalName());
  }

  /**
   * Finds the sibling nodes a selection covers whole, the whitespace around the selection and
   * the whitespace around a text node left out.
   *
   * @param dom A DOM from {@link #parse(String)}, may be null.
   * @param offset The offset of the selection.
   * @param length The length of the selection.
   * @return The selected children of one element, from the first to the last; null when the
   * selection does not start and end at the bounds of children of one element.
   */
  public static List<Node> selectedSiblings(Document dom, int offset, int length) {
    if (dom == null) {
      return null;
    }
    String text = text(dom);
    int[] range = trim(text, offset, Math.min(offset + length, text.length()));
    int start = range[0];
    int end = range[1];
    Element parent = dom.getDocumentElement();
    if (start == end || start < startTagEnd(parent) || end > contentEnd(parent)) {
      return null;
    }
    // The innermost element whose content holds the selection.
    boolean deeper = true;
    while (deeper) {
      deeper = false;
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element && startTagEnd((Element) child) <= start && end <= contentEnd((Element) child)) {
          parent = (Element) child;
          deeper = true;
          break;
        }
      }
    }
    List<Node> selected = new ArrayList<Node>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      int childStart = start(child);
      int childEnd = end(child);
      if (child instanceof Text) {
        int[] trimmed = trim(text, childStart, childEnd);
        childStart = trimmed[0];
        childEnd = trimmed[1];
      }
      if ((childStart == start && childStart < childEnd) || !selected.isEmpty()) {
        selected.add(child);
        if (childEnd == end && childStart < childEnd) {
          return selected;
        }
      }
    }
    return null;
  }

  /**
   * @param text A text.
   * @param start The start of a range of it.
   * @param end The end of the range.
   * @return The start and the end of the range without the whitespace around it.
   */
  public static int[] trim(String text, int start, int end) {
    while (start < end && Character.isWhitespace(text.charAt(start))) {
      start++;
    }
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }
    return new int[] {start, end};
  }

  /**
   * @param text A text.
   * @param offset An offset in it.
   * @return The start of the offset's line when only spaces and tabs stand before the offset on
   * it, else the offset.
   */
  public static int indentStart(String text, int offset) {
    int start = offset;
    while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) {
      start--;
    }
    return start == 0 || text.charAt(start - 1) == '\n' || text.charAt(start - 1) == '\r' ? start : offset;
  }

  /**
   * @param dom A DOM of the edited document from {@link #parse(String)}, null when it is not
   * well-formed.
   * @param offset The offset of the selection.
   * @param length The length of the selection.
   * @return <code>true</code> when the selection covers whole top-level declarations of an XSLT
   * stylesheet.
   */
  public static boolean canMoveToStylesheet(Document dom, int offset, int length) {
    List<Node> selected = selectedSiblings(dom, offset, length);
    if (selected == null || !(isXsl(dom.getDocumentElement(), "stylesheet") || isXsl(dom.getDocumentElement(), "transform"))
        || selected.get(0).getParentNode() != dom.getDocumentElement()) {
      return false;
    }
    for (Node node : selected) {
      if (node instanceof Element) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param dom A DOM of the edited document from {@link #parse(String)}, null when it is not
   * well-formed.
   * @param offset The offset of the selection.
   * @param length The length of the selection.
   * @param documentType The type of the edited document.
   * @return <code>true</code> when the selection covers whole sibling nodes inside a template
   * body of an XSLT document.
   */
  public static boolean canExtractTemplate(Document dom, int offset, int length, ModuleType documentType) {
    List<Node> selected = documentType == ModuleType.XSL_MODULE ? selectedSiblings(dom, offset, length) : null;
    if (selected == null || enclosingTemplate(selected.get(0)) == null) {
      return false;
    }
    for (Node node : selected) {
      if (node instanceof Element && XSL_NAMESPACE.equals(node.getNamespaceURI())
          && NOT_IN_BODY.contains(node.getLocalName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param node A node.
   * @return The XSLT template holding the node, null when none does.
   */
  public static Element enclosingTemplate(Node node) {
    for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
      if (isXsl(parent, "template")) {
        return (Element) parent;
      }
    }
    return null;
  }
}
