package com.valtevik.editor.view;

import com.valtevik.editor.dialogs.EditorHelper;
import com.valtevik.editor.editors.xml.AbstractXMLTextEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * An XML text editor aware panel.
 */
public abstract class AbstractXMLEditorPanel extends BaseEditorPanel {

  /**
   * This panel is attached to this XML text editor.
   */
  protected AbstractXMLTextEditor editor;

  private EditorHelper editorHelper;
  /**
   * Constructor.
   * 
   * @param parent
   * @param editor
   */
  public AbstractXMLEditorPanel(Composite parent, AbstractXMLTextEditor editor) {
    super(parent);
    this.editor = editor;
    // Calls refreshEditor whenever the attached editor updates, until cleanup() is called.
    editorHelper = new EditorHelper(editor, true, true) {
      @Override
      public void onEditorUpdate() {
        refreshEditor();
      }
    };
  }
  
  /**
   * Disposes the panel and all the controls got on it.
   */
  @Override
  public void release() {
    // The helper is cleaned up before the base release so no refresh reaches a released panel.
    if (editorHelper != null) {
      editorHelper.cleanup();
    }
     
    super.release();
  }
}
