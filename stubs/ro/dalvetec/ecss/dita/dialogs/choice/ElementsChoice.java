// Stand-in for the author page's choice of elements (the author page is a renderer that is not
// part of this build): it carries the elements the dialog's user picked.
package ro.dalvetec.ecss.dita.dialogs.choice;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The chosen elements.
 */
public class ElementsChoice {
  /**
   * The chosen elements, in order.
   */
  private final List<AuthorElement> elements;

  /**
   * Constructor.
   *
   * @param elements The chosen elements, in order.
   */
  public ElementsChoice(List<AuthorElement> elements) {
    this.elements = elements;
  }

  /**
   * @return The chosen elements, in order.
   */
  public List<AuthorElement> getElements() {
    return elements;
  }
}
