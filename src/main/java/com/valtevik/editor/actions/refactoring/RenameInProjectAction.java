/*
 * Editor action that starts a rename refactoring, choosing which module types to search from the
 * kind of underlying editor. RNG, XSL and Schematron editors search only their own module type,
 * while XSD and WSDL editors search both XSD and WSDL modules. updateEnabled enables the action
 * for exactly the five editor kinds doRun recognises, and only when the editor is editable; doRun
 * itself does not recheck editability.
 */
package com.valtevik.editor.actions.refactoring;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.ActionProvidingEditor;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.rng.RNGTextEditor;
import com.valtevik.editor.editors.sch.SCHTextEditor;
import com.valtevik.editor.editors.wsdl.WSDLTextEditor;
import com.valtevik.editor.editors.xsd.XSDTextEditor;
import com.valtevik.editor.editors.xsl.XSLTextEditor;
import com.valtevik.editor.refactoring.rename.RenameRefactorer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;

import ro.dalvetec.exml.modules.type.ModuleType;

/**
 * Renames a component across the project, depending on the editor type.
 */
public class RenameInProjectAction extends EditorActionBase {
  
  /**
   * Logger for logging.
   */
  private static Logger logger = Logger.getLogger(RenameInProjectAction.class.getName());
  
  @Override
  public void doRun(IAction action) {
    if(editor != null) {
      // The branches are tested in order and at most one runs; an unrecognised editor kind does
      // nothing.
      if(editor.getOxygenBaseEditor() instanceof RNGTextEditor) {
        // Rename in RNG
        new RenameRefactorer(
            (RNGTextEditor) editor.getOxygenBaseEditor(), 
            new ModuleType[]{ModuleType.RNG_MODULE}).run();
      } else if(editor.getOxygenBaseEditor() instanceof XSDTextEditor) {
        // Rename in XSD
        if(editor instanceof XSDTextEditor) {
          // This tests the wrapping editor, not the base editor: only when the wrapper is itself
          // an XSDTextEditor does the refactorer run directly over XSD and WSDL modules.
          new RenameRefactorer(
              (XSDTextEditor) editor.getOxygenBaseEditor(),
              new ModuleType[]{ModuleType.XSD_MODULE, ModuleType.WSDL_MODULE}).run();
        } else if(editor instanceof ActionProvidingEditor) {
          // Otherwise the rename goes to the action the editor registers under this ID; a wrapper
          // of neither kind does nothing.
          IAction editorAction = 
              ((ActionProvidingEditor) editor).getAction("com.valtevik.editor.rename.component");
          if(editorAction != null) {
            editorAction.run();
          } else {
            // A missing action is only logged as a warning, and the user sees nothing.
            logger.warn("No action for ID com.valtevik.editor.rename.component");
          }
        }
      } else if(editor != null && editor.getOxygenBaseEditor() instanceof XSLTextEditor) {
        // Rename in XSL
        new RenameRefactorer(
            (XSLTextEditor)editor.getOxygenBaseEditor(),
            new ModuleType[]{ModuleType.XSL_MODULE}).run();
      } else if(editor != null && editor.getOxygenBaseEditor() instanceof WSDLTextEditor) {
        // Rename in WSDL
        new RenameRefactorer(
            (WSDLTextEditor)editor.getOxygenBaseEditor(),
            new ModuleType[]{ModuleType.XSD_MODULE, ModuleType.WSDL_MODULE}).run();
      } else if(editor != null && editor.getOxygenBaseEditor() instanceof SCHTextEditor) {
        // Rename in SCH
        new RenameRefactorer(
            (SCHTextEditor)editor.getOxygenBaseEditor(),
            new ModuleType[]{ModuleType.SCHEMATRON_MODULE}).run();
      }
    }
  }

  @Override
  protected String getLabelKey() {
    return "Rename";
  }

  @Override
  protected String getCategory() {
    // No category is supplied for this action.
    return null;
  }

  /**
   * Enabled for the editors doRun handles.
   */
  @Override
  protected boolean updateEnabled() {
    boolean canProcess = false;
    if (editor != null) {
      OxygenBaseEditor editorObject = editor.getOxygenBaseEditor();
      // This list must stay in step with the branches in doRun, or the action could be enabled yet
      // do nothing.
      if(editorObject instanceof XSDTextEditor || editorObject instanceof RNGTextEditor || 
          editorObject instanceof XSLTextEditor || editorObject instanceof WSDLTextEditor
          || editorObject instanceof SCHTextEditor) {
        // Read-only editors leave the action disabled.
        canProcess = editable;
      }
    }
    
    // The action may be null; the flag is returned regardless.
    if(action != null) {
      action.setEnabled(canProcess);
    }
    return canProcess;
  }
}
