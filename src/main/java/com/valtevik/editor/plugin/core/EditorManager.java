package com.valtevik.editor.plugin.core;

import com.valtevik.editor.editors.IOxygenBaseEditor;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open editors of the plug-in: each editor adds itself when its part control is created and
 * removes itself when it is disposed.
 */
public class EditorManager {
  /**
   * The manager.
   */
  private static final EditorManager instance = new EditorManager();
  /**
   * The open editors.
   */
  private final List<IOxygenBaseEditor> editors = new CopyOnWriteArrayList<IOxygenBaseEditor>();

  /**
   * @return The manager.
   */
  public static EditorManager getInstance() {
    return instance;
  }

  /**
   * @param editor An editor that was opened.
   */
  public void editorOpened(IOxygenBaseEditor editor) {
    editors.add(editor);
  }

  /**
   * @param editor An editor that was closed.
   */
  public void editorClosed(IOxygenBaseEditor editor) {
    editors.remove(editor);
  }

  /**
   * @param systemID The system ID of a document.
   * @return The open editor of the document, null when none is open.
   */
  public IOxygenBaseEditor findEditor(String systemID) {
    for (IOxygenBaseEditor editor : editors) {
      URL location = editor.getEditorLocation();
      if (location != null && location.toString().equals(systemID)) {
        return editor;
      }
    }
    return null;
  }
}
