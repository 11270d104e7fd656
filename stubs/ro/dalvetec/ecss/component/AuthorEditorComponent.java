// Stand-in for the author page (a renderer that is not part of this build): the document it
// shows, its selected node and caret; it only counts the refreshes of its references.
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.dom.AuthorDomNode;

/**
 * The author page of a document.
 */
public class AuthorEditorComponent {
  /**
   * The document node.
   */
  private final AuthorDomNode document;
  /**
   * The selected node, null when none is.
   */
  private final AuthorDomNode selectedNode;
  /**
   * The caret offset.
   */
  private final int caretOffset;
  /**
   * How many times the references were refreshed.
   */
  private int referencesRefreshCount;

  /**
   * Constructor.
   *
   * @param document The document node.
   * @param selectedNode The selected node, null when none is.
   * @param caretOffset The caret offset.
   */
  public AuthorEditorComponent(AuthorDomNode document, AuthorDomNode selectedNode, int caretOffset) {
    this.document = document;
    this.selectedNode = selectedNode;
    this.caretOffset = caretOffset;
  }

  /**
   * @return The document node.
   */
  public AuthorDomNode getDocumentModel() {
    return document;
  }

  /**
   * @return The selected node, null when none is.
   */
  public AuthorDomNode getSelectedNode() {
    return selectedNode;
  }

  /**
   * @return The caret offset.
   */
  public int getCaretOffset() {
    return caretOffset;
  }

  /**
   * Resolves the references of the document again.
   */
  public void refreshReferences() {
    referencesRefreshCount++;
  }

  /**
   * @return How many times the references were refreshed.
   */
  public int getReferencesRefreshCount() {
    return referencesRefreshCount;
  }
}
