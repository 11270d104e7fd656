// Stands in for an element of the author page's document (the author page is a renderer that is
// not part of this build): only its name and its attributes, read, set and removed.
package ro.dalvetec.ecss.extensions.api.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of the document: its name and attributes.
 */
public class AuthorElement {
  /**
   * The element name.
   */
  private final String name;
  /**
   * The attribute values, by name, in document order.
   */
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  /**
   * @param name The element name.
   */
  public AuthorElement(String name) {
    this.name = name;
  }

  /**
   * @return The element name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The names of the attributes, in document order.
   */
  public List<String> getAttributeNames() {
    return new ArrayList<String>(attributes.keySet());
  }

  /**
   * @param attributeName The attribute name.
   * @return Its value, null when the element has no such attribute.
   */
  public String getAttribute(String attributeName) {
    return attributes.get(attributeName);
  }

  /**
   * @param attributeName The attribute name.
   * @param value The value.
   */
  public void setAttribute(String attributeName, String value) {
    attributes.put(attributeName, value);
  }

  /**
   * @param attributeName The attribute name.
   */
  public void removeAttribute(String attributeName) {
    attributes.remove(attributeName);
  }
}
