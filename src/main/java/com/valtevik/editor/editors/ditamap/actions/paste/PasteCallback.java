package com.valtevik.editor.editors.ditamap.actions.paste;

import com.valtevik.editor.editors.author.clipboard.ClipboardSupport;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.io.FileSystemUtil;

/**
 * Pastes copied content into a node of a map, with its references made relative to the node.
 */
public class PasteCallback {
  /**
   * The attributes whose values are references.
   */
  private static final String[] REFERENCE_ATTRIBUTES = {"href", "conref"};

  /**
   * Appends the content to the node. The relative references of the content, resolved where it
   * was copied from, are written again relative to the node's base URL when both are files.
   *
   * @param target The node the content goes in.
   * @param targetBase The base URL of the node.
   * @param object The content, null for what is on the clipboard.
   * @throws IOException When the content cannot be read.
   * @throws SAXException When the content is not well-formed XML.
   * @throws ParserConfigurationException When no XML parser is available.
   * @throws URISyntaxException When a reference is not a URI.
   */
  public void paste(AuthorDomNode target, URL targetBase, AuthorClipboardObject object)
      throws IOException, SAXException, ParserConfigurationException, URISyntaxException {
    AuthorClipboardObject pasted = object != null ? object : ClipboardSupport.getContents();
    if (pasted != null) {
      Element copy = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader("<copy>" + pasted.getFragment() + "</copy>"))).getDocumentElement();
      NodeList elements = copy.getElementsByTagName("*");
      for (int i = 0; i < elements.getLength(); i++) {
        Element element = (Element) elements.item(i);
        for (String attribute : REFERENCE_ATTRIBUTES) {
          if (element.hasAttribute(attribute)) {
            element.setAttribute(attribute, relocate(element.getAttribute(attribute), pasted.getSourceURL(), targetBase));
          }
        }
      }
      Node targetNode = target.getNode();
      while (copy.getFirstChild() != null) {
        targetNode.appendChild(targetNode.getOwnerDocument().importNode(copy.getFirstChild(), true));
        copy.removeChild(copy.getFirstChild());
      }
    }
  }

  /**
   * @param reference A reference.
   * @param source The URL it is relative to.
   * @param targetBase The URL it must be relative to.
   * @return The reference relative to the target base, unchanged when it is absolute or either
   *         URL is not a file.
   * @throws URISyntaxException When the reference is not a URI.
   */
  private static String relocate(String reference, URL source, URL targetBase) throws URISyntaxException {
    String relocated = reference;
    if (!new URI(reference).isAbsolute() && "file".equals(source.getProtocol())
        && "file".equals(targetBase.getProtocol())) {
      URI resolved = source.toURI().resolve(new URI(reference));
      String path = FileSystemUtil.getRelativePath(new File(targetBase.toURI()).getParent(),
          new File(resolved.getPath()).getPath());
      relocated = path.replace(File.separatorChar, '/')
          + (resolved.getRawFragment() != null ? "#" + resolved.getRawFragment() : "");
    }
    return relocated;
  }
}
