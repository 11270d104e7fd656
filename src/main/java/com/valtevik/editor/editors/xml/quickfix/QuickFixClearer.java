/*
 * Finds the XML editor for a system ID and clears the quick-fix state tied to that editor's file.
 * getXmlEditor looks up an already open editor and opens one from the ID read as a URL if none is
 * found. It returns the editor only if it supports XML operations, and otherwise returns null.
 * clearQuickFixes walks the static error markers, then the validation error markers, of the edited
 * file, and clears the quick fixes held by each marker's XML positioned info. It then empties the
 * ID collector when the editor supports one. Failures are logged as warnings and never thrown to
 * the caller.
 */
package com.valtevik.editor.editors.xml.quickfix;

import com.valtevik.editor.editors.IOxygenBaseEditor;
import com.valtevik.editor.editors.IdCollectingEditor;
import com.valtevik.editor.editors.ActionProvidingEditor;
import com.valtevik.editor.plugin.core.EditorManager;
import com.valtevik.editor.util.EditorUtil;
import com.valtevik.editor.util.MarkerUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PartInitException;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFixManager;

/**
 * The quick fix clearer.
 * 
 */
public class QuickFixClearer extends QuickFixManager {


  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(QuickFixClearer.class.getName());

  @Override
  protected XmlEditorOperations getXmlEditor(String systemID, String activePage) {
    // Stays null when the lookup or open fails, or when the editor lacks XML operations support.
    XmlEditorOperations xmlEditor = null;
    try {
      
      // The system ID is both the lookup key and, when no editor is open, the URL to open; a
      // string that is not a URL raises MalformedURLException, caught below, and null is returned.
      Object editor = EditorManager.getInstance().findEditor(systemID);
      if (editor == null) {
        URL url = new URL(systemID);
        // A newly opened editor receives the active page through openEditor, while an existing one
        // gets it set below only if it is an ActionProvidingEditor.
        editor = EditorUtil.openEditor(url, null, activePage);
      } else if (activePage != null &&  editor instanceof ActionProvidingEditor){
        ((ActionProvidingEditor) editor).setActivePage(activePage);
      }

      // A null editor also fails this check and is logged as "null".
      if (editor instanceof XmlEditorOperations) {
        xmlEditor = (XmlEditorOperations) editor;
      } else {
        logger.warn("Cannot execute the XML operations because the editor does not have this support: " + editor);
      }
    } catch (MalformedURLException e) {
      logger.warn("Cannot execute the XML operations. Cause: " + e, e);
    } catch (PartInitException e) {
      logger.warn("Cannot execute the XML operations. Cause: " + e, e);
    }
    return xmlEditor;
  }
  
  @Override
  protected void clearQuickFixes(XmlEditorOperations xmlEditor) {
    if(xmlEditor instanceof IOxygenBaseEditor){
      try {
        IOxygenBaseEditor generalBaseEd = (IOxygenBaseEditor) xmlEditor;
        
        // Clear quick fixes stored on STATIC errors.
        IMarker[] staticErr = generalBaseEd.getEditedIFile().findMarkers(MarkerUtil.getStaticErrorMarkerType(), false, 0);
        // findMarkers with includeSubtypes false and depth zero returns only markers of exactly
        // this type on the file itself, not on any child resources.
        for (IMarker currentMarker : staticErr) {
          DocumentPositionedInfo dpi = MarkerUtil.getDocumentPositionedInfo(currentMarker);
          // Markers whose positioned info is missing or not XML are skipped.
          if (dpi instanceof XmlDocumentPositionedInfo) {
            ((XmlDocumentPositionedInfo) dpi).clearQuickFixes();
          }
        }
        
        // Clear quick fixes stored on VALIDATION errors.
        IMarker[] validationErr = generalBaseEd.getEditedIFile().findMarkers(MarkerUtil.getValidationErrorMarkerType(), false, 0);
        for (IMarker currentMarker : validationErr) {
          DocumentPositionedInfo dpi = MarkerUtil.getDocumentPositionedInfo(currentMarker);
          if (dpi instanceof XmlDocumentPositionedInfo) {
            ((XmlDocumentPositionedInfo) dpi).clearQuickFixes();
          }
        }

        // Clear the collected IDs.
        if (generalBaseEd.isValidateAsYouTypeSuported()) {
          // The collected IDs are cleared only when validate-as-you-type is supported and the
          // underlying editor actually collects IDs.
          if (generalBaseEd.getOxygenBaseEditor() instanceof IdCollectingEditor) {
            ((IdCollectingEditor) generalBaseEd.getOxygenBaseEditor()).getIdCollector().clear();
          }
        }

      } catch (CoreException e) {
        // A CoreException ends the whole sequence, so if the static marker lookup fails,
        // validation markers and collected IDs are left untouched.
        logger.warn("Cannot clear the quick fixes. Cause: " + e, e);
      }
    } else {
      // Editors that are not base editors are only logged; nothing is cleared and no exception is
      // raised.
      logger.warn("Cannot clear the quick fixes for the given editor: " + xmlEditor);
    }
  }
}
