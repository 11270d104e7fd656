package com.valtevik.editor.editors.xml;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.xml.quickfix.QuickFixClearer;
import com.valtevik.editor.editors.xml.quickfix.QuickFixProcessor;
import com.valtevik.editor.util.MarkerUtil;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.io.FileSystemUtil;
import ro.dalvetec.quickfix.QuickFixManager;
import ro.dalvetec.xml.XmlUtil;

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
   * One level of indentation.
   */
  private static final String INDENT = "  ";
  /**
   * The namespace of XInclude.
   */
  private static final String XINCLUDE_NS = "http://www.w3.org/2001/XInclude";
  /**
   * A predefined entity reference or a character reference.
   */
  private static final Pattern REFERENCE = Pattern.compile("&(lt|gt|amp|quot|apos|#[0-9]{1,7}|#x[0-9a-fA-F]{1,6});");

  /**
   * Escapes the markup characters of the selection as entity references.
   */
  public void escapeSelection() {
    replaceSelection(new SelectionChange() {
      @Override
      public String apply(String text) {
        return XmlUtil.escape(text);
      }
    });
  }

  /**
   * Turns the predefined entity references and the character references of the selection back
   * into characters.
   */
  public void unescapeSelection() {
    replaceSelection(new SelectionChange() {
      @Override
      public String apply(String text) {
        Matcher matcher = REFERENCE.matcher(text);
        StringBuilder unescaped = new StringBuilder();
        while (matcher.find()) {
          String name = matcher.group(1);
          int c = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16)
              : name.startsWith("#") ? Integer.parseInt(name.substring(1))
              : "<>&\"'".charAt(Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(name));
          matcher.appendReplacement(unescaped,
              Character.isValidCodePoint(c) ? Matcher.quoteReplacement(Character.toString(c)) : "$0");
        }
        matcher.appendTail(unescaped);
        return unescaped.toString();
      }
    });
  }

  /**
   * Re-indents the selected lines, or the line of the caret, by their element nesting depth.
   */
  public void indentSelection() {
    Point selection = getSelection();
    IDocument document = getDocument();
    List<int[]> tags = tags(document.get());
    try {
      int first = document.getLineOfOffset(selection.x);
      int last = document.getLineOfOffset(selection.x + selection.y);
      if (last > first && document.getLineOffset(last) == selection.x + selection.y) {
        // The selection ends at the start of the last line: that line is not selected.
        last--;
      }
      // From the last line up, so the offsets of the lines above and of the tags stay.
      for (int line = last; line >= first; line--) {
        IRegion region = document.getLineInformation(line);
        String content = document.get(region.getOffset(), region.getLength());
        String stripped = content.stripLeading();
        int depth = stripped.startsWith("</") ? -1 : 0;
        for (int[] tag : tags) {
          if (tag[0] < region.getOffset()) {
            depth += tag[2];
          }
        }
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
          indent.append(INDENT);
        }
        document.replace(region.getOffset(), content.length() - stripped.length(),
            stripped.isEmpty() ? "" : indent.toString());
      }
      IRegion lastLine = document.getLineInformation(last);
      int start = document.getLineOffset(first);
      select(start, lastLine.getOffset() + lastLine.getLength() - start);
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Formats and indents the element around the caret in place.
   */
  public void prettyPrintElement() {
    IDocument document = getDocument();
    String text = document.get();
    int caret = getSelection().x;
    Deque<Integer> starts = new ArrayDeque<Integer>();
    for (int[] tag : tags(text)) {
      if (tag[2] == 1) {
        starts.push(tag[0]);
        continue;
      }
      // The first element to end around the caret is the innermost one.
      Integer start = tag[2] == 0 ? Integer.valueOf(tag[0]) : starts.poll();
      if (start != null && start <= caret && caret <= tag[1]) {
        try {
          IRegion line = document.getLineInformationOfOffset(start);
          String before = document.get(line.getOffset(), start - line.getOffset());
          String lineIndent = before.substring(0, before.length() - before.stripLeading().length());
          String formatted = String.join(TextUtilities.getDefaultLineDelimiter(document) + lineIndent,
              format(text.substring(start, tag[1])).trim().split("\r?\n"));
          replace(start, tag[1] - start, formatted);
        } catch (Exception e) {
          logger.warn("Cannot format the element: " + e, e);
        }
        return;
      }
    }
  }

  /**
   * Asks for a file and inserts an XInclude of it at the caret, its <code>href</code> relative to
   * the edited document, declaring the XInclude namespace when it is not in scope.
   */
  public void insertXInclude() {
    File file = chooseFile("Insert_xinclude", new String[] {"*.xml", "*"}, SWT.OPEN);
    if (file == null) {
      return;
    }
    int caret = getSelection().x;
    String text = getDocument().get();
    Deque<int[]> open = new ArrayDeque<int[]>();
    for (int[] tag : tags(text)) {
      if (tag[0] >= caret) {
        break;
      } else if (tag[2] == 1) {
        open.push(tag);
      } else if (tag[2] == -1) {
        open.poll();
      }
    }
    String prefix = null;
    Pattern declaration = Pattern.compile("xmlns:([^\\s=]+)\\s*=\\s*[\"']" + Pattern.quote(XINCLUDE_NS) + "[\"']");
    // The innermost declaration first.
    for (int[] tag : open) {
      Matcher matcher = declaration.matcher(text.substring(tag[0], tag[1]));
      if (matcher.find()) {
        prefix = matcher.group(1);
        break;
      }
    }
    replace(caret, 0, "<" + (prefix != null ? prefix : "xi") + ":include href=\"" + XmlUtil.escape(relativeHref(file))
        + "\"" + (prefix != null ? "" : " xmlns:xi=\"" + XINCLUDE_NS + "\"") + "/>");
  }

  /**
   * Asks for a file of entity declarations and adds a parameter entity declaring it, and its
   * reference, to the internal subset of the document type, creating the subset (and the document
   * type) when there is none.
   */
  public void importEntitiesList() {
    File file = chooseFile("Import_entities", new String[] {"*.ent", "*"}, SWT.OPEN);
    if (file == null) {
      return;
    }
    String text = getDocument().get();
    String delimiter = TextUtilities.getDefaultLineDelimiter(getDocument());
    String name = file.getName().replaceFirst("\\.[^.]*$", "").replaceAll("[^\\w.-]", "_");
    String entity = "<!ENTITY % " + name + " SYSTEM \"" + relativeHref(file) + "\">" + delimiter
        + "%" + name + ";" + delimiter;
    int doctype = text.indexOf("<!DOCTYPE");
    if (doctype >= 0) {
      int end = markupEnd(text, doctype);
      int subset = text.indexOf('[', doctype);
      if (subset >= 0 && subset < end) {
        int close = text.lastIndexOf(']', end);
        replace(close, 0, (text.charAt(close - 1) == '\n' ? "" : delimiter) + entity);
      } else {
        replace(end - 1, 0, " [" + delimiter + entity + "]");
      }
    } else {
      List<int[]> tags = tags(text);
      if (!tags.isEmpty()) {
        int root = tags.get(0)[0];
        String rootName = text.substring(root + 1).split("[\\s/>]", 2)[0];
        replace(root, 0, "<!DOCTYPE " + rootName + " [" + delimiter + entity + "]>" + delimiter);
      }
    }
  }

  /**
   * Asks the user for a file, in the folder of the edited document.
   *
   * @param titleKey The key of the dialog's title in the messages bundle.
   * @param extensions The file patterns of the dialog.
   * @param style <code>SWT.OPEN</code> for a file to read, <code>SWT.SAVE</code> for one to write.
   * @return The chosen file, null when cancelled.
   */
  public File chooseFile(String titleKey, String[] extensions, int style) {
    FileDialog dialog = new FileDialog(getSourceViewer().getTextWidget().getShell(), style);
    dialog.setText(Translator.translate(titleKey));
    dialog.setFilterExtensions(extensions);
    dialog.setFilterPath(folder().getPath());
    dialog.setOverwrite(true);
    String path = dialog.open();
    return path != null ? new File(path) : null;
  }

  /**
   * @return The folder of the edited document.
   */
  private File folder() {
    return getEditedIFile().getLocation().toFile().getAbsoluteFile().getParentFile();
  }

  /**
   * @param file A file.
   * @return Its path relative to the edited document, with <code>/</code> separators.
   */
  public String relativeHref(File file) {
    return FileSystemUtil.getRelativePath(folder().getPath(), file.getAbsolutePath()).replace(File.separatorChar, '/');
  }

  /**
   * A change of the selected text.
   */
  private interface SelectionChange {
    /**
     * @param text The selected text.
     * @return The text that replaces it.
     */
    String apply(String text);
  }

  /**
   * Replaces the selection with the text a change makes of it.
   *
   * @param change The change.
   */
  private void replaceSelection(SelectionChange change) {
    Point selection = getSelection();
    try {
      replace(selection.x, selection.y, change.apply(getDocument().get(selection.x, selection.y)));
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Finds the element tags of a text, past its comments, processing instructions, CDATA sections
   * and document type declaration.
   *
   * @param text The text.
   * @return For each tag its start, its end and its kind: 1 for a start tag, -1 for an end tag, 0
   *         for an empty element.
   */
  private static List<int[]> tags(String text) {
    List<int[]> tags = new ArrayList<int[]>();
    for (int i = text.indexOf('<'); i >= 0; ) {
      int end;
      if (text.startsWith("<!--", i)) {
        end = close(text, i, "-->");
      } else if (text.startsWith("<![CDATA[", i)) {
        end = close(text, i, "]]>");
      } else if (text.startsWith("<?", i)) {
        end = close(text, i, "?>");
      } else {
        end = markupEnd(text, i);
        if (!text.startsWith("<!", i)) {
          tags.add(new int[] {i, end, text.startsWith("</", i) ? -1 : text.startsWith("/>", end - 2) ? 0 : 1});
        }
      }
      i = text.indexOf('<', end);
    }
    return tags;
  }

  /**
   * @param text A text.
   * @param start The start of a construct.
   * @param terminator What ends it.
   * @return The offset past its end, the length of the text when it has none.
   */
  private static int close(String text, int start, String terminator) {
    int end = text.indexOf(terminator, start);
    return end < 0 ? text.length() : end + terminator.length();
  }

  /**
   * @param text A text.
   * @param start The start of a tag or of a document type declaration.
   * @return The offset past its closing <code>&gt;</code>, past the quoted values, the comments and
   *         the internal subset in it; the length of the text when it has none.
   */
  private static int markupEnd(String text, int start) {
    char quote = 0;
    int brackets = 0;
    for (int i = start + 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      } else if (text.startsWith("<!--", i)) {
        i = close(text, i, "-->") - 1;
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '[' || c == ']') {
        brackets += c == '[' ? 1 : -1;
      } else if (c == '>' && brackets == 0) {
        return i + 1;
      }
    }
    return text.length();
  }

  /**
   * Formats and indents an element with the identity transformer.
   *
   * @param element The text of the element.
   * @return The formatted element.
   * @throws Exception When the element is not well-formed.
   */
  private static String format(String element) throws Exception {
    org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
        new InputSource(new StringReader(element)));
    // The transformer breaks the lines itself: the whitespace between the tags would add blank lines.
    NodeList blanks = (NodeList) XPathFactory.newDefaultInstance().newXPath().evaluate(
        "//text()[normalize-space()='']", dom, XPathConstants.NODESET);
    for (int i = 0; i < blanks.getLength(); i++) {
      blanks.item(i).getParentNode().removeChild(blanks.item(i));
    }
    Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(INDENT.length()));
    StringWriter formatted = new StringWriter();
    transformer.transform(new DOMSource(dom), new StreamResult(formatted));
    return formatted.toString();
  }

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
    assistant.setInformationControlCreator(new IInformationControlCreator() {
      @Override
      public IInformationControl createInformationControl(Shell shell) {
        return new DefaultInformationControl(shell);
      }
    });
    assistant.install(viewer);
    viewer.prependVerifyKeyListener(new VerifyKeyListener() {
      @Override
      public void verifyKey(VerifyEvent event) {
        if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && event.keyCode == '1') {
          event.doit = false;
          assistant.showPossibleQuickAssists();
        }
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
    viewer.getTextWidget().getDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (!viewer.getTextWidget().isDisposed()) {
          validate();
        }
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
