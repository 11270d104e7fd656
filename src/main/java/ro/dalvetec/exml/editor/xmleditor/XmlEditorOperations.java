package ro.dalvetec.exml.editor.xmleditor;

/**
 * The edits of an XML editor that a quick fix makes.
 */
public interface XmlEditorOperations {
  /**
   * Starts a change that the edits up to {@link #endCompoundEdit()} make as one.
   */
  void beginCompoundEdit();

  /**
   * Ends the change started by {@link #beginCompoundEdit()}.
   */
  void endCompoundEdit();

  /**
   * Inserts a fragment of XML in the document.
   *
   * @param fragment The fragment.
   * @param offset The offset it goes at.
   */
  void insertXMLFragment(String fragment, int offset);
}
