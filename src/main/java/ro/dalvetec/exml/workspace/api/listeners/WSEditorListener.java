package ro.dalvetec.exml.workspace.api.listeners;

/**
 * Told of the events of one editor.
 */
public abstract class WSEditorListener {
  /**
   * The editor saved its document.
   *
   * @param operationType How it was saved.
   */
  public void editorSaved(int operationType) {
    // Nothing by default.
  }
}
