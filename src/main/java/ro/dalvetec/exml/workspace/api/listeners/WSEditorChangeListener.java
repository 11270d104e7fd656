package ro.dalvetec.exml.workspace.api.listeners;

import java.net.URL;

/**
 * Told when editors open in an editing area of the workspace.
 */
public abstract class WSEditorChangeListener {
  /**
   * An editor was opened.
   *
   * @param editorLocation The location of the opened document.
   */
  public void editorOpened(URL editorLocation) {
    // Nothing by default.
  }
}
