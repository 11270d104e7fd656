// Stand-in for an element of the author page (the author page is a renderer that is not part of
// this build): its name and attributes.
package ro.dalvetec.ecss.extensions.api.node;

/**
 * An element of the author page.
 */
public interface AuthorElement {
  /**
   * @return The element's name.
   */
  String getName();

  /**
   * @param name An attribute's name.
   * @return The attribute's value, null when the element has no such attribute.
   */
  String getAttribute(String name);
}
