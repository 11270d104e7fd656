package ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys;

import java.net.URL;

/**
 * An enumeration definition of a subject scheme map (<code>enumerationdef</code>): the
 * attribute whose values it limits, the element it applies to and the subject that holds the
 * values.
 */
public class EnumerationDefInfo {
  /**
   * The attribute, from <code>attributedef/@name</code>.
   */
  private final String attributeName;
  /**
   * The element, from <code>elementdef/@name</code>; null for every element.
   */
  private final String elementName;
  /**
   * The key of the subject holding the values, from the <code>subjectdef</code>'s
   * <code>keyref</code> or <code>keys</code>.
   */
  private final String subjectKey;
  /**
   * The map that holds the definition.
   */
  private final URL definitionLocation;

  /**
   * Constructor.
   *
   * @param attributeName The attribute.
   * @param elementName The element, null for every element.
   * @param subjectKey The key of the subject holding the values.
   * @param definitionLocation The map that holds the definition.
   */
  public EnumerationDefInfo(String attributeName, String elementName, String subjectKey, URL definitionLocation) {
    this.attributeName = attributeName;
    this.elementName = elementName;
    this.subjectKey = subjectKey;
    this.definitionLocation = definitionLocation;
  }

  /**
   * @return The attribute whose values are limited.
   */
  public String getAttributeName() {
    return attributeName;
  }

  /**
   * @return The element the definition applies to, null for every element.
   */
  public String getElementName() {
    return elementName;
  }

  /**
   * @return The key of the subject holding the values.
   */
  public String getSubjectKey() {
    return subjectKey;
  }

  /**
   * @return The map that holds the definition.
   */
  public URL getDefinitionLocation() {
    return definitionLocation;
  }
}
