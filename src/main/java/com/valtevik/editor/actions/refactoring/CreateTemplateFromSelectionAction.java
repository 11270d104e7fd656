/*
 * Editor action that extracts the selected XSLT content into a new template by running a
 * TemplateExtractor on the underlying XSL editor. updateEnabled asks RefactoringSupport whether
 * the selected range, together with the editor's document type, allows extraction, and copies that
 * answer onto the action, so it is enabled only for editable XSL editors.
 */
package com.valtevik.editor.actions.refactoring;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.xsl.XSLTextEditor;
import com.valtevik.editor.editors.xsl.actions.TemplateExtractor;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;

/**
 * Extracts a template from the selection.
 * 
 */
public class CreateTemplateFromSelectionAction extends EditorActionBase {

  @Override
  public void doRun(IAction action) {
    // Any editor that is not backed by an XSLTextEditor makes the action a no-op.
    if(editor != null && editor.getOxygenBaseEditor() instanceof XSLTextEditor) {
      XSLTextEditor xSLTextEditor = (XSLTextEditor)editor.getOxygenBaseEditor();
      TemplateExtractor extractor = new TemplateExtractor(xSLTextEditor);
      extractor.run();
    }
  }

  @Override
  protected String getLabelKey() {
    return "Extract_template";
  }

  @Override
  protected String getCategory() {
    return "Refactoring";
  }
  
  @Override
  protected boolean updateEnabled() {
    // Stays false for a missing, non-XSL or read-only editor.
    boolean canCreateTemplate = false;
    if(editor != null 
        && editor.getOxygenBaseEditor() instanceof XSLTextEditor 
        && editable) {
      XSLTextEditor xSLTextEditor = (XSLTextEditor)editor.getOxygenBaseEditor();
      Point selection = xSLTextEditor.getSelection();
      // Unlike the stylesheet check, this one also receives the document type, so the same
      // selection range can be accepted or rejected depending on it.
      canCreateTemplate = RefactoringSupport.canExtractTemplate(
          xSLTextEditor.getDocumentAdaptor(),
          selection.x,
          selection.y,
          xSLTextEditor.getDocumentTypeProvider().getDocumentType());
    }
    // The action may be null; the result is still returned.
    if(action != null){
      action.setEnabled(canCreateTemplate);
    }
    return canCreateTemplate;
  }
}
