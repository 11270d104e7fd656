package com.valtevik.editor.editors.xml;

import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.xml.quickfix.QuickFixClearer;
import com.valtevik.editor.editors.xml.quickfix.QuickFixProcessor;
import com.valtevik.editor.util.MarkerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFixManager;

/**
 * The text editor of XML documents. It shows the error markers of the edited file underlined, and
 * Ctrl+1 opens the quick fixes of the error under the caret, which it applies as XML edits.
 */
public abstract class AbstractXMLTextEditor extends OxygenBaseEditor implements XmlEditorOperations {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(AbstractXMLTextEditor.class.getName());
  /**
   * The annotation type of the errors, the one of the workbench's text editors.
   */
  private static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
  /**
   * The annotations of the markers of the edited file.
   */
  private final AnnotationModel annotationModel = new AnnotationModel();
  /**
   * The processor of the quick fixes, null before the part control is created.
   */
  private QuickFixProcessor quickFixProcessor;

  /**
   * Installs the error annotations and the quick assist on the viewer, then validates.
   *
   * @see com.valtevik.editor.editors.OxygenBaseEditor#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
    if (QuickFixManager.getInstance() == null) {
      QuickFixManager.setInstance(new QuickFixClearer());
    }
    SourceViewer viewer = getSourceViewer();
    viewer.setDocument(getDocument(), annotationModel);
    AnnotationPainter painter = new AnnotationPainter(viewer, new IAnnotationAccess() {
      @Override
      public Object getType(Annotation annotation) {
        return annotation.getType();
      }

      @Override
      public boolean isMultiLine(Annotation annotation) {
        return true;
      }

      @Override
      public boolean isTemporary(Annotation annotation) {
        return !annotation.isPersistent();
      }
    });
    painter.addAnnotationType(ERROR_ANNOTATION_TYPE);
    painter.setAnnotationTypeColor(ERROR_ANNOTATION_TYPE, parent.getDisplay().getSystemColor(SWT.COLOR_RED));
    viewer.addPainter(painter);

    quickFixProcessor = new QuickFixProcessor();
    final QuickAssistAssistant assistant = new QuickAssistAssistant();
    assistant.setQuickAssistProcessor(quickFixProcessor);
    assistant.setInformationControlCreator(DefaultInformationControl::new);
    assistant.install(viewer);
    viewer.prependVerifyKeyListener(event -> {
      if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && event.keyCode == '1') {
        event.doit = false;
        assistant.showPossibleQuickAssists();
      }
    });
    validate();
  }

  /**
   * Validates the document and marks its errors on the edited file; called when the editor opens
   * and after a quick fix. The editors of the document types that have a validation override it.
   */
  protected void validate() {
    // No validation of plain XML documents.
  }

  /**
   * Replaces the markers of a type on the edited file with markers of errors, then shows them.
   *
   * @param markerType The marker type.
   * @param errors The errors.
   */
  protected void showErrors(String markerType, List<XmlDocumentPositionedInfo> errors) {
    IFile file = getEditedIFile();
    if (file == null) {
      // A document out of the workspace has no markers.
      return;
    }
    try {
      MarkerUtil.deleteMarkers(file, markerType);
      for (XmlDocumentPositionedInfo error : errors) {
        MarkerUtil.addMarker(file, markerType, error);
      }
    } catch (CoreException e) {
      logger.warn("Cannot mark the errors of " + file + ": " + e, e);
    }
    updateAnnotations();
  }

  /**
   * Shows the static and validation error markers of the edited file, as annotations on their
   * ranges.
   */
  public void updateAnnotations() {
    Map<Annotation, Position> added = new HashMap<Annotation, Position>();
    int length = getDocument().getLength();
    IFile file = getEditedIFile();
    try {
      for (String type : new String[] {MarkerUtil.getStaticErrorMarkerType(), MarkerUtil.getValidationErrorMarkerType()}) {
        for (IMarker marker : file != null ? file.findMarkers(type, false, 0) : new IMarker[0]) {
          int start = Math.min(marker.getAttribute(IMarker.CHAR_START, 0), length);
          int end = Math.min(Math.max(marker.getAttribute(IMarker.CHAR_END, start), start), length);
          added.put(new MarkerAnnotation(ERROR_ANNOTATION_TYPE, marker), new Position(start, end - start));
        }
      }
    } catch (CoreException e) {
      logger.warn(e, e);
    }
    List<Annotation> removed = new ArrayList<Annotation>();
    for (Iterator<Annotation> it = annotationModel.getAnnotationIterator(); it.hasNext();) {
      removed.add(it.next());
    }
    annotationModel.replaceAnnotations(removed.toArray(new Annotation[0]), added);
  }

  /**
   * @see ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations#beginCompoundEdit()
   */
  @Override
  public void beginCompoundEdit() {
    getSourceViewer().getRewriteTarget().beginCompoundChange();
  }

  /**
   * Ends the change, then validates the document once the quick fixes it made stale are cleared.
   *
   * @see ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations#endCompoundEdit()
   */
  @Override
  public void endCompoundEdit() {
    final SourceViewer viewer = getSourceViewer();
    viewer.getRewriteTarget().endCompoundChange();
    viewer.getTextWidget().getDisplay().asyncExec(() -> {
      if (!viewer.getTextWidget().isDisposed()) {
        validate();
      }
    });
  }

  /**
   * @see ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations#insertXMLFragment(java.lang.String, int)
   */
  @Override
  public void insertXMLFragment(String fragment, int offset) {
    replace(offset, 0, fragment);
  }

  /**
   * @see com.valtevik.editor.editors.OxygenBaseEditor#dispose()
   */
  @Override
  public void dispose() {
    if (quickFixProcessor != null) {
      quickFixProcessor.disposeImages();
    }
    super.dispose();
  }
}
