package com.valtevik.editor.editors.xsl.actions;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.editors.xsl.XSLTextEditor;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;

/**
 * Makes a named template of the nodes selected in a template body, called in their place.
 */
public class TemplateExtractor {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(TemplateExtractor.class.getName());
  /**
   * A qualified XML name.
   */
  private static final String QNAME = "([\\p{L}_][\\p{L}\\p{N}_.\\-]*:)?[\\p{L}_][\\p{L}\\p{N}_.\\-]*";
  /**
   * The editor of the stylesheet.
   */
  private final XSLTextEditor editor;

  /**
   * Constructor.
   *
   * @param editor The editor of the stylesheet.
   */
  public TemplateExtractor(XSLTextEditor editor) {
    this.editor = editor;
  }

  /**
   * Asks for the name of the new template, replaces the selection by a call of it and adds the
   * template holding the selection after the enclosing template.
   */
  public void run() {
    Document dom = editor.getDocumentAdaptor();
    Point selection = editor.getSelection();
    if (!RefactoringSupport.canExtractTemplate(dom, selection.x, selection.y,
        editor.getDocumentTypeProvider().getDocumentType())) {
      return;
    }
    List<Node> selected = RefactoringSupport.selectedSiblings(dom, selection.x, selection.y);
    Element template = RefactoringSupport.enclosingTemplate(selected.get(0));
    final Set<String> names = new HashSet<String>();
    NodeList templates = dom.getElementsByTagNameNS(RefactoringSupport.XSL_NAMESPACE, "template");
    for (int i = 0; i < templates.getLength(); i++) {
      names.add(((Element) templates.item(i)).getAttribute("name").trim());
    }
    String name = askName(new IInputValidator() {
      @Override
      public String isValid(String newText) {
        if (newText.trim().isEmpty()) {
          // No name yet: OK stays disabled, with no error shown.
          return "";
        } else if (!newText.trim().matches(QNAME)) {
          return Translator.translate("Invalid_name");
        }
        return names.contains(newText.trim())
            ? MessageFormat.format(Translator.translate("Template_name_exists"), newText.trim()) : null;
      }
    });
    if (name == null) {
      return;
    }
    name = name.trim();
    IDocument document = editor.getDocument();
    String text = RefactoringSupport.text(dom);
    String delimiter = TextUtilities.getDefaultLineDelimiter(document);
    int[] range = RefactoringSupport.trim(text, selection.x, selection.x + selection.y);
    int templateStart = RefactoringSupport.start(template);
    String indent = text.substring(RefactoringSupport.indentStart(text, templateStart), templateStart);
    String prefix = template.getPrefix() == null ? "" : template.getPrefix() + ":";
    String call = "<" + prefix + "call-template name=\"" + name + "\"/>";
    try {
      document.replace(RefactoringSupport.end(template), 0, delimiter + delimiter
          + indent + "<" + prefix + "template name=\"" + name + "\">" + delimiter
          + text.substring(RefactoringSupport.indentStart(text, range[0]), range[1]) + delimiter
          + indent + "</" + prefix + "template>");
      document.replace(range[0], range[1] - range[0], call);
      editor.select(range[0], call.length());
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Asks for the name of the new template.
   *
   * @param validator Tells why a name is refused, null when it is accepted.
   * @return The name, null when the user cancels.
   */
  protected String askName(IInputValidator validator) {
    InputDialog dialog = new InputDialog(editor.getSourceViewer().getTextWidget().getShell(),
        Translator.translate("Extract_template"), Translator.translate("Template_name"), "", validator);
    return dialog.open() == Window.OK ? dialog.getValue() : null;
  }
}
