package com.valtevik.editor.actions;

import com.valtevik.editor.editors.IOxygenBaseEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

import ro.dalvetec.exml.MessagesProvider;

/**
 * An action the plug-in contributes to its editors. The workbench hands it the active editor
 * through {@link #setActiveEditor(IAction, IEditorPart)} and runs it through
 * {@link #run(IAction)}.
 */
public abstract class EditorActionBase implements IEditorActionDelegate {
  /**
   * The active editor, null when it is none of the plug-in's.
   */
  protected IOxygenBaseEditor editor;
  /**
   * <code>true</code> when the document of the active editor can be changed.
   */
  protected boolean editable;
  /**
   * The proxy action of the workbench, may be null.
   */
  protected IAction action;

  /**
   * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
   */
  @Override
  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    this.action = action;
    editor = targetEditor instanceof IOxygenBaseEditor ? (IOxygenBaseEditor) targetEditor : null;
    editable = editor != null && editor.getOxygenBaseEditor().isEditable();
    if (action != null) {
      action.setText(MessagesProvider.getMessages().getTranslation(getLabelKey()));
    }
    updateEnabled();
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  @Override
  public void run(IAction action) {
    doRun(action);
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    this.action = action;
    updateEnabled();
  }

  /**
   * Does the work of the action.
   *
   * @param action The proxy action of the workbench.
   */
  public abstract void doRun(IAction action);

  /**
   * @return The key of the action's label in the messages bundle.
   */
  protected abstract String getLabelKey();

  /**
   * @return The category of the action, may be null.
   */
  protected abstract String getCategory();

  /**
   * Enables the action for an editable document of the plug-in's editors.
   *
   * @return <code>true</code> when the action is enabled.
   */
  protected boolean updateEnabled() {
    boolean enabled = editor != null && editable;
    if (action != null) {
      action.setEnabled(enabled);
    }
    return enabled;
  }
}
