// Stand-in for a node of the author page's document model (the author page is a renderer that is
// not part of this build): a node of a DOM document, its base URL and the author page's offsets.
package ro.dalvetec.ecss.dom;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * A node of the author page's document.
 */
public class AuthorDomNode extends AuthorElement {
  /**
   * The DOM node.
   */
  private final Node node;

  /**
   * Constructor.
   *
   * @param node The DOM node, of a document parsed from its URL.
   */
  public AuthorDomNode(Node node) {
    super(node.getNodeName());
    this.node = node;
  }

  /**
   * @return The DOM node.
   */
  public Node getNode() {
    return node;
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.node.AuthorElement#getAttribute(java.lang.String)
   */
  @Override
  public String getAttribute(String name) {
    return node instanceof Element && ((Element) node).hasAttribute(name) ? ((Element) node).getAttribute(name) : null;
  }

  /**
   * @return The URL the node's relative references resolve against: its document's.
   * @throws MalformedURLException When the document has no URL.
   */
  public URL getXMLBaseURL() throws MalformedURLException {
    Node document = node.getNodeType() == Node.DOCUMENT_NODE ? node : node.getOwnerDocument();
    return new URL(((Document) document).getDocumentURI());
  }

  /**
   * As in the author page, an element takes an offset for its start and one for its end, and a
   * character of text one offset; the offsets of the document start at 0.
   *
   * @param offset An offset of this document node.
   * @return The innermost element whose content holds the offset, else this node.
   */
  public AuthorDomNode getNodeAt(int offset) {
    Node found = null;
    Node root = node.getNodeType() == Node.DOCUMENT_NODE ? ((Document) node).getDocumentElement() : node;
    if (root != null) {
      found = elementAt(root, offset, new int[1]);
    }
    return found != null ? new AuthorDomNode(found) : this;
  }

  /**
   * @param element An element.
   * @param offset An offset.
   * @param next The next free offset, moved past the element.
   * @return The innermost element whose content holds the offset, null when none.
   */
  private static Node elementAt(Node element, int offset, int[] next) {
    int start = next[0]++;
    Node found = null;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Node inChild = elementAt(child, offset, next);
        found = found != null ? found : inChild;
      } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        next[0] += child.getNodeValue().length();
      }
    }
    int end = next[0]++;
    return found != null || offset <= start || offset > end ? found : element;
  }
}
