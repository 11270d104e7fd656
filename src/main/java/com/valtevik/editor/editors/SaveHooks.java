package com.valtevik.editor.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;

/**
 * The hooks an editor calls around its saves.
 */
public class SaveHooks {
  /**
   * Told around the saves of an editor.
   */
  public interface SaveAsHook {
    /**
     * @param isSaveAs <code>true</code> for a save under another name.
     * @return <code>false</code> to stop the save.
     */
    boolean acceptSave(boolean isSaveAs);

    /**
     * The document was saved under another name.
     *
     * @param input The new input of the editor.
     */
    void saveAsPerformed(IEditorInput input);

    /**
     * @param success <code>true</code> when the document was saved.
     */
    void saveFinished(boolean success);
  }

  /**
   * The hooks.
   */
  private final List<SaveAsHook> hooks = new ArrayList<SaveAsHook>();

  /**
   * @param hook Told around the saves.
   */
  public void add(SaveAsHook hook) {
    hooks.add(hook);
  }

  /**
   * @param isSaveAs <code>true</code> for a save under another name.
   * @return <code>true</code> when every hook accepts the save.
   */
  public boolean acceptSave(boolean isSaveAs) {
    for (SaveAsHook hook : hooks) {
      if (!hook.acceptSave(isSaveAs)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param success <code>true</code> when the document was saved.
   */
  public void saveFinished(boolean success) {
    for (SaveAsHook hook : hooks) {
      hook.saveFinished(success);
    }
  }
}
