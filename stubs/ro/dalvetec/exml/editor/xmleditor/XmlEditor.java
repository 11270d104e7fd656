// Stands in for the editor that holds the author page (a renderer that is not part of this
// build): only the name of the document type the edited document belongs to.
package ro.dalvetec.exml.editor.xmleditor;

/**
 * The editor of an XML document.
 */
public class XmlEditor {
  /**
   * The name of the document type.
   */
  private final String documentTypeName;

  /**
   * @param documentTypeName The name of the document type of the edited document.
   */
  public XmlEditor(String documentTypeName) {
    this.documentTypeName = documentTypeName;
  }

  /**
   * @return The name of the document type of the edited document.
   */
  public String getDocumentTypeName() {
    return documentTypeName;
  }
}
