package com.valtevik.editor.editors;

import com.valtevik.editor.plugin.core.EditorManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/**
 * The text editor of the plug-in, the part the workbench creates from <code>plugin.xml</code>.
 * The editing runs over a JFace {@link SourceViewer} and its {@link IDocument}, built in
 * {@link #createPartControl(Composite)} on the content of the edited file.
 */
public abstract class OxygenBaseEditor extends EditorPart implements IOxygenBaseEditor {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(OxygenBaseEditor.class.getName());
  /**
   * The viewer, null before the part control is created.
   */
  private SourceViewer sourceViewer;
  /**
   * The edited document.
   */
  private final IDocument document = new Document();
  /**
   * The content of the file as last read or saved.
   */
  private String savedContent = "";
  /**
   * The dirty state the listeners were last told of.
   */
  private boolean dirty;
  /**
   * The hooks called around the saves.
   */
  private final SaveHooks saveHooks = new SaveHooks();

  /**
   * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
   */
  @Override
  public void init(IEditorSite site, IEditorInput input) {
    if (site != null) {
      setSite(site);
    }
    setInput(input);
    setPartName(input.getName());
    IFile file = getEditedIFile();
    if (file != null) {
      try (InputStream in = file.getContents()) {
        savedContent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (Exception e) {
        logger.warn("Cannot read " + file + ": " + e, e);
      }
    }
    document.set(savedContent);
    document.addDocumentListener(new IDocumentListener() {
      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {
        // Only the change itself counts.
      }

      @Override
      public void documentChanged(DocumentEvent event) {
        dirtyStateChanged();
      }
    });
  }

  /**
   * Fires {@link #PROP_DIRTY} when the dirty state differs from the one last told.
   */
  private void dirtyStateChanged() {
    if (dirty != isDirty()) {
      dirty = !dirty;
      firePropertyChange(PROP_DIRTY);
    }
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) {
    sourceViewer = new SourceViewer(parent, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    sourceViewer.setDocument(document);
    EditorManager.getInstance().editorOpened(this);
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#dispose()
   */
  @Override
  public void dispose() {
    EditorManager.getInstance().editorClosed(this);
    super.dispose();
  }

  /**
   * @return The viewer, null before the part control is created.
   */
  public SourceViewer getSourceViewer() {
    return sourceViewer;
  }

  /**
   * @return The edited document.
   */
  public IDocument getDocument() {
    return document;
  }

  /**
   * @return The selection: its offset in <code>x</code> and its length in <code>y</code>.
   */
  public Point getSelection() {
    return sourceViewer != null ? sourceViewer.getSelectedRange() : new Point(0, 0);
  }

  /**
   * Selects a range of the document.
   *
   * @param offset The offset.
   * @param length The length.
   */
  public void select(int offset, int length) {
    if (sourceViewer != null) {
      sourceViewer.setSelectedRange(offset, length);
      sourceViewer.revealRange(offset, length);
    }
  }

  /**
   * Replaces a range of the document and selects the new text.
   *
   * @param offset The offset.
   * @param length The length of the replaced text.
   * @param text The new text.
   */
  protected void replace(int offset, int length, String text) {
    try {
      document.replace(offset, length, text);
      select(offset, text.length());
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Comments the selection out, or back in when it is a comment. With nothing selected, the line
   * of the caret. The whitespace around the text stays outside the comment.
   */
  public void toggleComment() {
    Point selection = getSelection();
    try {
      int offset = selection.x;
      int length = selection.y;
      if (length == 0) {
        IRegion line = document.getLineInformationOfOffset(offset);
        offset = line.getOffset();
        length = line.getLength();
      }
      String text = document.get(offset, length);
      String trimmed = text.trim();
      offset += text.indexOf(trimmed);
      if (trimmed.length() >= 7 && trimmed.startsWith("<!--") && trimmed.endsWith("-->")) {
        replace(offset, trimmed.length(), trimmed.substring(4, trimmed.length() - 3));
      } else {
        replace(offset, trimmed.length(), "<!--" + trimmed + "-->");
      }
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * @return <code>true</code> when the document can be changed.
   */
  public boolean isEditable() {
    return sourceViewer == null || sourceViewer.isEditable();
  }

  /**
   * @see IOxygenBaseEditor#getOxygenBaseEditor()
   */
  @Override
  public OxygenBaseEditor getOxygenBaseEditor() {
    return this;
  }

  /**
   * @see IOxygenBaseEditor#getEditedIFile()
   */
  @Override
  public IFile getEditedIFile() {
    return getEditorInput() != null ? getEditorInput().getAdapter(IFile.class) : null;
  }

  /**
   * @see IOxygenBaseEditor#isValidateAsYouTypeSuported()
   */
  @Override
  public boolean isValidateAsYouTypeSuported() {
    return false;
  }

  /**
   * @see IOxygenBaseEditor#getEditorLocation()
   */
  @Override
  public URL getEditorLocation() {
    IFile file = getEditedIFile();
    try {
      return file != null ? file.getLocationURI().toURL() : null;
    } catch (MalformedURLException e) {
      logger.warn(e, e);
      return null;
    }
  }

  /**
   * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void doSave(IProgressMonitor monitor) {
    if (!saveHooks.acceptSave(false)) {
      return;
    }
    String content = document.get();
    boolean saved = false;
    try {
      getEditedIFile().setContents(
          new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, true, monitor);
      savedContent = content;
      saved = true;
      dirtyStateChanged();
    } catch (CoreException e) {
      logger.warn("Cannot save " + getEditedIFile() + ": " + e, e);
    }
    saveHooks.saveFinished(saved);
  }

  /**
   * @param hook Told around the saves of the editor.
   */
  public void addEditorSaveAsHook(SaveHooks.SaveAsHook hook) {
    saveHooks.add(hook);
  }

  /**
   * @see org.eclipse.ui.part.EditorPart#doSaveAs()
   */
  @Override
  public void doSaveAs() {
    // Save as is not allowed.
  }

  /**
   * @see org.eclipse.ui.part.EditorPart#isDirty()
   */
  @Override
  public boolean isDirty() {
    return !savedContent.equals(document.get());
  }

  /**
   * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
   */
  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  @Override
  public void setFocus() {
    if (sourceViewer != null) {
      sourceViewer.getTextWidget().setFocus();
    }
  }
}
