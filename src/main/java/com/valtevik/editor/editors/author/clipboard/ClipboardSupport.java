package com.valtevik.editor.editors.author.clipboard;

import java.io.StringWriter;
import java.net.MalformedURLException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.AuthorEditorComponent;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.xml.XmlUtil;

/**
 * Copies the author page's selection, and holds what was put on the author page's clipboard.
 */
public class ClipboardSupport {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ClipboardSupport.class.getName());
  /**
   * What is on the clipboard, null when nothing is.
   */
  private static AuthorClipboardObject contents;

  /**
   * @param component The author page.
   * @param cut <code>true</code> to remove the copied node from the document.
   * @param textOnly <code>true</code> to copy only the text, without the markup.
   * @param wholeDocument <code>true</code> to copy the root element rather than the selection.
   * @return The copy of the selected node, null when no node is selected or it cannot be copied.
   */
  public static AuthorClipboardObject createFromSelection(AuthorEditorComponent component, boolean cut,
      boolean textOnly, boolean wholeDocument) {
    AuthorDomNode selected = wholeDocument
        ? new AuthorDomNode(((Document) component.getDocumentModel().getNode()).getDocumentElement())
        : component.getSelectedNode();
    AuthorClipboardObject copy = null;
    if (selected != null) {
      Node node = selected.getNode();
      try {
        String fragment;
        if (textOnly) {
          fragment = XmlUtil.escape(node.getTextContent());
        } else {
          Transformer transformer = TransformerFactory.newInstance().newTransformer();
          transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
          StringWriter xml = new StringWriter();
          transformer.transform(new DOMSource(node), new StreamResult(xml));
          fragment = xml.toString();
        }
        copy = new AuthorClipboardObject(fragment, selected.getXMLBaseURL());
        if (cut) {
          node.getParentNode().removeChild(node);
        }
      } catch (MalformedURLException | TransformerException e) {
        logger.error(e, e);
      }
    }
    return copy;
  }

  /**
   * @param object What the author page puts on the clipboard.
   */
  public static void setContents(AuthorClipboardObject object) {
    contents = object;
  }

  /**
   * @return What is on the clipboard, null when nothing is.
   */
  public static AuthorClipboardObject getContents() {
    return contents;
  }
}
