/*
 * Editor action that moves the selected part of an XSLT document into a separate stylesheet by
 * running a StylesheetExtractor on the underlying XSL editor. updateEnabled asks
 * RefactoringSupport whether the current selection range can be moved and mirrors the answer onto
 * the action, so it is enabled only for editable XSL editors with a suitable selection.
 */
package com.valtevik.editor.actions.refactoring;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.xsl.XSLTextEditor;
import com.valtevik.editor.editors.xsl.actions.StylesheetExtractor;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;

/**
 * Extracts the selection in a new stylesheet.
 * 
 */
public class CreateStylesheetFromSelectionAction extends EditorActionBase {

  @Override
  public void doRun(IAction action) {
    // Other editor kinds are ignored silently, because the extractor needs an XSLTextEditor.
    if(editor != null && editor.getOxygenBaseEditor() instanceof XSLTextEditor) {
      XSLTextEditor xSLTextEditor = (XSLTextEditor)editor.getOxygenBaseEditor();
      StylesheetExtractor extractor = new StylesheetExtractor(xSLTextEditor);
      extractor.run();
    }
  }

  @Override
  protected String getLabelKey() {
    return "Move_to_another_stylesheet";
  }

  @Override
  protected String getCategory() {
    return "Refactoring";
  }
  
  @Override
  protected boolean updateEnabled() {
    // Stays false for a missing editor, a non-XSL editor or a read-only one.
    boolean canExtractStylesheet = false;
    if(editor != null 
        && editor.getOxygenBaseEditor() instanceof XSLTextEditor
        && editable) {
      XSLTextEditor xSLTextEditor = (XSLTextEditor)editor.getOxygenBaseEditor();
      Point selection = xSLTextEditor.getSelection();
      // The selection's x and y values are passed unchanged as the range to check.
      canExtractStylesheet = RefactoringSupport.canMoveToStylesheet(
          xSLTextEditor.getDocumentAdaptor(),
          selection.x,
          selection.y);
    }
    // The action may still be null here; the computed value is returned to the caller either way.
    if(action != null){
      action.setEnabled(canExtractStylesheet);
    }
    return canExtractStylesheet;
  }
}
