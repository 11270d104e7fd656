// Stands in for the document controller of the author page (a renderer that is not part of this
// build), through which the document is changed: only setting and removing an attribute.
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Changes the document.
 */
public class AuthorDocumentController {

  /**
   * @param name The attribute name.
   * @param value The value.
   * @param element The element that gets the attribute.
   */
  public void setAttribute(String name, String value, AuthorElement element) {
    element.setAttribute(name, value);
  }

  /**
   * @param name The attribute name.
   * @param element The element that loses the attribute.
   */
  public void removeAttribute(String name, AuthorElement element) {
    element.removeAttribute(name);
  }
}
