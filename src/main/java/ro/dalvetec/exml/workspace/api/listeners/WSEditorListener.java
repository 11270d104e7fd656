package ro.dalvetec.exml.workspace.api.listeners;

/**
 * Told of the events of one editor.
 */
public abstract class WSEditorListener {
  /**
   * A save of the document under its own name.
   */
  public static final int SAVE_OPERATION = 1;

  /**
   * The editor saved its document.
   *
   * @param operationType How it was saved.
   */
  public void editorSaved(int operationType) {
    // Nothing by default.
  }
}
