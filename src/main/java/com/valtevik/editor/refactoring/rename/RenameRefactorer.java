package com.valtevik.editor.refactoring.rename;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.OxygenBaseEditor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;
import ro.dalvetec.exml.modules.type.ModuleType;

/**
 * Renames the named component at the caret of an editor in its declaration and in every
 * reference to it, in the edited document and in the files of some module types in the project
 * of the edited file.
 */
public class RenameRefactorer {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(RenameRefactorer.class.getName());
  /**
   * The XML Schema namespace.
   */
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";
  /**
   * The WSDL namespace.
   */
  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
  /**
   * The RELAX NG namespace.
   */
  private static final String RNG = "http://relaxng.org/ns/structure/1.0";
  /**
   * The Schematron namespace.
   */
  private static final String SCH = "http://purl.oclc.org/dsdl/schematron";
  /**
   * The XSLT namespace.
   */
  private static final String XSL = RefactoringSupport.XSL_NAMESPACE;
  /**
   * The names the command renames, one a row: the namespace and the local name of the element,
   * the attribute holding the name, the kind of component it names and how the name is written:
   * <code>n</code> a plain name, <code>q</code> a qualified name (unprefixed, in the default
   * namespace), <code>x</code> an XSLT qualified name (unprefixed, in no namespace),
   * <code>t</code> the name of a global component, in the target namespace of its parent; an
   * <code>s</code> after it for a list of names separated by spaces.
   */
  private static final String[][] NAMES = {
      {XSL, "template", "name", "template", "x"},
      {XSL, "call-template", "name", "template", "x"},
      {XSL, "function", "name", "function", "x"},
      {XSL, "variable", "name", "variable", "x"},
      {XSL, "param", "name", "variable", "x"},
      {XSL, "with-param", "name", "with-param", "x"},
      {XSL, "template", "mode", "mode", "xs"},
      {XSL, "apply-templates", "mode", "mode", "x"},
      {XSL, "mode", "name", "mode", "x"},
      {XSL, "key", "name", "key", "x"},
      {XSD, "element", "name", "element", "t"},
      {XSD, "element", "ref", "element", "q"},
      {XSD, "element", "substitutionGroup", "element", "qs"},
      {WSDL, "part", "element", "element", "q"},
      {XSD, "attribute", "name", "attribute", "t"},
      {XSD, "attribute", "ref", "attribute", "q"},
      {XSD, "complexType", "name", "type", "t"},
      {XSD, "simpleType", "name", "type", "t"},
      {XSD, "element", "type", "type", "q"},
      {XSD, "attribute", "type", "type", "q"},
      {XSD, "restriction", "base", "type", "q"},
      {XSD, "extension", "base", "type", "q"},
      {XSD, "list", "itemType", "type", "q"},
      {XSD, "union", "memberTypes", "type", "qs"},
      {WSDL, "part", "type", "type", "q"},
      {XSD, "group", "name", "group", "t"},
      {XSD, "group", "ref", "group", "q"},
      {XSD, "attributeGroup", "name", "attributeGroup", "t"},
      {XSD, "attributeGroup", "ref", "attributeGroup", "q"},
      {WSDL, "message", "name", "message", "t"},
      {WSDL, "input", "message", "message", "q"},
      {WSDL, "output", "message", "message", "q"},
      {WSDL, "fault", "message", "message", "q"},
      {WSDL, "portType", "name", "portType", "t"},
      {WSDL, "binding", "type", "portType", "q"},
      {WSDL, "binding", "name", "binding", "t"},
      {WSDL, "port", "binding", "binding", "q"},
      {RNG, "define", "name", "define", "n"},
      {RNG, "ref", "name", "define", "n"},
      {RNG, "parentRef", "name", "define", "n"},
      {SCH, "pattern", "id", "pattern", "n"},
      {SCH, "pattern", "is-a", "pattern", "n"},
      {SCH, "active", "pattern", "pattern", "n"},
      {SCH, "phase", "id", "phase", "n"},
      {SCH, "schema", "defaultPhase", "phase", "n"},
      {SCH, "rule", "id", "rule", "n"},
      {SCH, "extends", "rule", "rule", "n"},
      {SCH, "diagnostic", "id", "diagnostic", "n"},
      {SCH, "assert", "diagnostics", "diagnostic", "ns"},
      {SCH, "report", "diagnostics", "diagnostic", "ns"},
  };
  /**
   * A name without a prefix.
   */
  private static final String NCNAME = "[\\p{L}_][\\p{L}\\p{N}_.\\-]*";
  /**
   * A name with an optional prefix.
   */
  private static final String QNAME = "(?:" + NCNAME + ":)?" + NCNAME;
  /**
   * An attribute in a start tag: its name, then its value.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=<>/]+)\\s*=\\s*([\"'])(.*?)\\2", Pattern.DOTALL);
  /**
   * A variable reference in an XPath expression.
   */
  private static final Pattern VARIABLE = Pattern.compile("\\$(" + QNAME + ")");
  /**
   * A call of a function of a namespace in an XPath expression.
   */
  private static final Pattern FUNCTION = Pattern.compile("(?<![\\p{L}\\p{N}_.\\-:$@])(" + NCNAME + ":" + NCNAME + ")\\s*\\(");
  /**
   * The key name in a call of the <code>key</code> function in an XPath expression.
   */
  private static final Pattern KEY = Pattern.compile(
      "(?<![\\p{L}\\p{N}_.\\-:$@])(?:" + NCNAME + ":)?key\\s*\\(\\s*(['\"])(" + QNAME + ")\\1");
  /**
   * The editor.
   */
  private final OxygenBaseEditor editor;
  /**
   * The module types whose files are searched for references.
   */
  private final ModuleType[] moduleTypes;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param moduleTypes The module types whose files are searched for references.
   */
  public RenameRefactorer(OxygenBaseEditor editor, ModuleType[] moduleTypes) {
    this.editor = editor;
    this.moduleTypes = moduleTypes;
  }

  /**
   * Asks for the new name of the component at the caret and renames it in the edited document
   * and in the files of the project.
   */
  public void run() {
    IDocument document = editor.getDocument();
    Document dom = RefactoringSupport.parse(document.get());
    List<Occurrence> occurrences = dom == null ? Collections.<Occurrence>emptyList() : occurrences(dom);
    int caret = editor.getSelection().x;
    Occurrence target = null;
    for (Occurrence occurrence : occurrences) {
      if (!"with-param".equals(occurrence.kind) && occurrence.tokenStart <= caret
          && caret <= occurrence.offset + occurrence.length) {
        target = occurrence;
      }
    }
    if (target == null) {
      WidgetFactory.showError(editor.getSourceViewer().getTextWidget().getShell(), Translator.translate("Rename"),
          Translator.translate("Nothing_to_rename"));
      return;
    }
    String oldName = document.get().substring(target.offset, target.offset + target.length);
    String newName = askNewName(oldName, new IInputValidator() {
      @Override
      public String isValid(String newText) {
        return newText.trim().matches(NCNAME) ? null : Translator.translate("Invalid_name");
      }
    });
    if (newName == null || newName.trim().equals(oldName)) {
      return;
    }
    newName = newName.trim();
    File edited = editor.getEditedIFile().getLocation().toFile().getAbsoluteFile();
    File current = edited;
    try {
      for (File file : projectFiles()) {
        current = file;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Document other = file.equals(edited) ? null : RefactoringSupport.parse(text);
        List<Occurrence> found = other == null ? Collections.<Occurrence>emptyList() : matching(occurrences(other), target);
        if (!found.isEmpty()) {
          StringBuilder renamed = new StringBuilder(text);
          for (Occurrence occurrence : found) {
            renamed.replace(occurrence.offset, occurrence.offset + occurrence.length, newName);
          }
          Files.write(file.toPath(), renamed.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
      for (Occurrence occurrence : matching(occurrences, target)) {
        document.replace(occurrence.offset, occurrence.length, newName);
      }
    } catch (IOException e) {
      WidgetFactory.showError(editor.getSourceViewer().getTextWidget().getShell(), Translator.translate("Error"),
          MessageFormat.format(Translator.translate("Cannot_write_file"), current, e.getMessage()));
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Asks for the new name.
   *
   * @param name The name now.
   * @param validator Tells why a name is refused, null when it is accepted.
   * @return The new name, null when the user cancels.
   */
  protected String askNewName(String name, IInputValidator validator) {
    InputDialog dialog = new InputDialog(editor.getSourceViewer().getTextWidget().getShell(),
        Translator.translate("Rename"), Translator.translate("New_name"), name, validator);
    return dialog.open() == Window.OK ? dialog.getValue() : null;
  }

  /**
   * @return The files of the module types in the folder of the edited file's project.
   * @throws IOException When the folder cannot be read.
   */
  private List<File> projectFiles() throws IOException {
    final List<String> extensions = new ArrayList<String>();
    for (ModuleType type : moduleTypes) {
      extensions.addAll(Arrays.asList(type.getExtensions()));
    }
    File project = editor.getEditedIFile().getProject().getLocation().toFile();
    // In the order of the walk: a folder's entries as listed, each subfolder walked where it comes.
    final List<File> files = new ArrayList<File>();
    Files.walkFileTree(project.toPath(), new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
        File file = path.toFile().getAbsoluteFile();
        if (Files.isRegularFile(path)
            && extensions.contains(file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
          files.add(file);
        }
        return FileVisitResult.CONTINUE;
      }
    });
    return files;
  }

  /**
   * @param occurrences The names of a document.
   * @param target The name of the renamed component.
   * @return The names of the component among them, the last first.
   */
  private static List<Occurrence> matching(List<Occurrence> occurrences, Occurrence target) {
    String paramOf = null;
    if (target.scope != null && RefactoringSupport.isXsl(target.scope, "param")
        && RefactoringSupport.isXsl(target.scope.getParentNode(), "template")) {
      Element template = (Element) target.scope.getParentNode();
      paramOf = xslName(template, template.getAttribute("name").trim()) + " " + target.name;
    }
    List<Occurrence> found = new ArrayList<Occurrence>();
    for (Occurrence occurrence : occurrences) {
      if ((occurrence.kind.equals(target.kind) && occurrence.name.equals(target.name) && occurrence.scope == target.scope)
          || ("with-param".equals(occurrence.kind) && occurrence.name.equals(paramOf))) {
        found.add(occurrence);
      }
    }
    Collections.sort(found, new Comparator<Occurrence>() {
      @Override
      public int compare(Occurrence a, Occurrence b) {
        return b.offset - a.offset;
      }
    });
    return found;
  }

  /**
   * @param dom A DOM from {@link RefactoringSupport#parse(String)}.
   * @return The names of components in its attributes.
   */
  private static List<Occurrence> occurrences(Document dom) {
    List<Occurrence> found = new ArrayList<Occurrence>();
    String text = RefactoringSupport.text(dom);
    boolean xslt = XSL.equals(dom.getDocumentElement().getNamespaceURI());
    NodeList elements = dom.getElementsByTagName("*");
    for (int i = 0; i < elements.getLength(); i++) {
      Element element = (Element) elements.item(i);
      Matcher attribute = ATTRIBUTE.matcher(text);
      attribute.region(RefactoringSupport.start(element), RefactoringSupport.startTagEnd(element));
      while (attribute.find()) {
        String[] rule = null;
        for (String[] row : NAMES) {
          if (row[0].equals(element.getNamespaceURI()) && row[1].equals(element.getLocalName())
              && row[2].equals(attribute.group(1))) {
            rule = row;
          }
        }
        if (rule != null) {
          names(found, element, rule, attribute.group(3), attribute.start(3));
        } else if (xslt && !attribute.group(1).startsWith("xmlns")) {
          expressions(found, element, attribute.group(3), attribute.start(3));
        }
      }
    }
    return found;
  }

  /**
   * Adds the names of an attribute that names components.
   *
   * @param found The names found.
   * @param element The element.
   * @param rule The row of {@link #NAMES} of the attribute.
   * @param value The attribute value as written.
   * @param valueStart The offset of the value.
   */
  private static void names(List<Occurrence> found, Element element, String[] rule, String value, int valueStart) {
    Node parent = element.getParentNode();
    String targetNamespace = null;
    if (rule[4].startsWith("t")) {
      if (!((XSD.equals(parent.getNamespaceURI()) && "schema".equals(parent.getLocalName()))
          || (WSDL.equals(parent.getNamespaceURI()) && "definitions".equals(parent.getLocalName())))) {
        // A local declaration.
        return;
      }
      targetNamespace = ((Element) parent).getAttribute("targetNamespace");
    }
    Matcher token = Pattern.compile("\\S+").matcher(value);
    while (token.find()) {
      String name = token.group();
      int colon = rule[4].startsWith("n") || rule[4].startsWith("t") ? -1 : name.indexOf(':');
      String namespace = targetNamespace;
      if (rule[4].startsWith("n")) {
        namespace = "";
      } else if (rule[4].startsWith("x")) {
        namespace = colon < 0 ? "" : element.lookupNamespaceURI(name.substring(0, colon));
      } else if (rule[4].startsWith("q")) {
        namespace = element.lookupNamespaceURI(colon < 0 ? null : name.substring(0, colon));
        namespace = namespace == null && colon < 0 ? "" : namespace;
      }
      if (namespace == null || name.startsWith("#")) {
        continue;
      }
      String key = "{" + namespace + "}" + name.substring(colon + 1);
      Element scope = null;
      if ("variable".equals(rule[3]) && parent != element.getOwnerDocument().getDocumentElement()) {
        scope = element;
      } else if ("with-param".equals(rule[3])) {
        if (!RefactoringSupport.isXsl(parent, "call-template")) {
          continue;
        }
        key = xslName((Element) parent, ((Element) parent).getAttribute("name").trim()) + " " + key;
      }
      found.add(new Occurrence(rule[3], key, valueStart + token.start(), valueStart + token.start() + colon + 1,
          name.length() - colon - 1, scope));
    }
  }

  /**
   * Adds the variables, functions and keys an attribute of a stylesheet refers to in its XPath
   * expressions.
   *
   * @param found The names found.
   * @param element The element.
   * @param value The attribute value as written.
   * @param valueStart The offset of the value.
   */
  private static void expressions(List<Occurrence> found, Element element, String value, int valueStart) {
    Pattern[] patterns = {VARIABLE, FUNCTION, KEY};
    String[] kinds = {"variable", "function", "key"};
    for (int i = 0; i < patterns.length; i++) {
      Matcher reference = patterns[i].matcher(value);
      while (reference.find()) {
        int group = reference.groupCount();
        String key = xslName(element, reference.group(group));
        if (key != null) {
          int colon = reference.group(group).indexOf(':');
          found.add(new Occurrence(kinds[i], key, valueStart + reference.start(), valueStart + reference.start(group) + colon + 1,
              reference.end(group) - reference.start(group) - colon - 1, i == 0 ? declaration(element, key) : null));
        }
      }
    }
  }

  /**
   * @param element An element of a stylesheet.
   * @param key The expanded name of a variable.
   * @return The local variable or parameter of that name seen by the element's expressions,
   * null when they see a global one.
   */
  private static Element declaration(Element element, String key) {
    Node root = element.getOwnerDocument().getDocumentElement();
    for (Node node = element; node.getParentNode() != null && node.getParentNode() != root; node = node.getParentNode()) {
      for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
        if ((RefactoringSupport.isXsl(sibling, "variable") || RefactoringSupport.isXsl(sibling, "param"))
            && key.equals(xslName((Element) sibling, ((Element) sibling).getAttribute("name").trim()))) {
          return (Element) sibling;
        }
      }
    }
    return null;
  }

  /**
   * @param element An element of a stylesheet.
   * @param name A qualified name in it.
   * @return The expanded name, <code>{namespace}local</code>; null when its prefix is not declared.
   */
  private static String xslName(Element element, String name) {
    int colon = name.indexOf(':');
    String namespace = colon < 0 ? "" : element.lookupNamespaceURI(name.substring(0, colon));
    return namespace == null ? null : "{" + namespace + "}" + name.substring(colon + 1);
  }

  /**
   * A name of a component in a document.
   */
  private static class Occurrence {
    /**
     * The kind of component.
     */
    final String kind;
    /**
     * Its expanded name.
     */
    final String name;
    /**
     * The offset of the name as written, with its prefix.
     */
    final int tokenStart;
    /**
     * The offset of the local name.
     */
    final int offset;
    /**
     * The length of the local name.
     */
    final int length;
    /**
     * The local variable or parameter named, null for any other component.
     */
    final Element scope;

    /**
     * Constructor.
     *
     * @param kind The kind of component.
     * @param name Its expanded name.
     * @param tokenStart The offset of the name as written, with its prefix.
     * @param offset The offset of the local name.
     * @param length The length of the local name.
     * @param scope The local variable or parameter named, null for any other component.
     */
    Occurrence(String kind, String name, int tokenStart, int offset, int length, Element scope) {
      this.kind = kind;
      this.name = name;
      this.tokenStart = tokenStart;
      this.offset = offset;
      this.length = length;
      this.scope = scope;
    }
  }
}
