package com.valtevik.editor.editors.xsl.actions;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.xsl.XSLTextEditor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;

/**
 * Moves the top-level declarations selected in a stylesheet to a new stylesheet, which the
 * source then includes.
 */
public class StylesheetExtractor {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(StylesheetExtractor.class.getName());
  /**
   * The editor of the source stylesheet.
   */
  private final XSLTextEditor editor;

  /**
   * Constructor.
   *
   * @param editor The editor of the source stylesheet.
   */
  public StylesheetExtractor(XSLTextEditor editor) {
    this.editor = editor;
  }

  /**
   * Asks for the new stylesheet, writes there a stylesheet with the source's root element holding
   * the selected declarations, and puts an include of it in their place in the source.
   */
  public void run() {
    Document dom = editor.getDocumentAdaptor();
    Point selection = editor.getSelection();
    if (!RefactoringSupport.canMoveToStylesheet(dom, selection.x, selection.y)) {
      return;
    }
    File file = editor.chooseFile("Move_to_another_stylesheet", new String[] {"*.xsl;*.xslt", "*.*"}, SWT.SAVE);
    if (file == null) {
      return;
    }
    file = file.getAbsoluteFile();
    IDocument document = editor.getDocument();
    String text = RefactoringSupport.text(dom);
    String delimiter = TextUtilities.getDefaultLineDelimiter(document);
    int[] range = RefactoringSupport.trim(text, selection.x, selection.x + selection.y);
    Element root = dom.getDocumentElement();
    String prefix = root.getPrefix() == null ? "" : root.getPrefix() + ":";
    String stylesheet = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + delimiter
        + text.substring(RefactoringSupport.start(root), RefactoringSupport.startTagEnd(root)) + delimiter
        + text.substring(RefactoringSupport.indentStart(text, range[0]), range[1]) + delimiter
        + "</" + root.getTagName() + ">" + delimiter;
    try {
      Files.write(file.toPath(), stylesheet.getBytes(StandardCharsets.UTF_8));
      String href = new URI(null, null, editor.relativeHref(file), null).toASCIIString();
      String include = "<" + prefix + "include href=\"" + href + "\"/>";
      document.replace(range[0], range[1] - range[0], include);
      editor.select(range[0], include.length());
    } catch (IOException e) {
      WidgetFactory.showError(editor.getSourceViewer().getTextWidget().getShell(), Translator.translate("Error"),
          MessageFormat.format(Translator.translate("Cannot_write_file"), file, e.getMessage()));
    } catch (URISyntaxException | BadLocationException e) {
      logger.warn(e, e);
    }
  }
}
