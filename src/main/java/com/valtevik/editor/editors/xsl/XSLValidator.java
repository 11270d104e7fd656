package com.valtevik.editor.editors.xsl;

import com.valtevik.editor.dialogs.Translator;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XmlProcessingError;
import net.sf.saxon.s9api.XsltCompiler;

import org.apache.log4j.Logger;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.dalvetec.exml.validation.SourceReference;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFix;
import ro.dalvetec.quickfix.QuickFixType;

/**
 * Compiles the stylesheet of a document with Saxon and turns each error into a positioned info
 * on the text it names. An error naming a missing declaration (a variable, a named template, a
 * function, an attribute set or a character map) gets the quick fixes that insert it; their
 * places are positions of the document, so they follow its edits.
 */
public class XSLValidator {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(XSLValidator.class.getName());
  /**
   * The Saxon processor, shared by the compilers.
   */
  private static final Processor PROCESSOR = new Processor(false);
  /**
   * The position category of the places of the fixes.
   */
  private static final String PLACES = XSLValidator.class.getName() + ".places";
  /**
   * The characters a name goes on with.
   */
  private static final String NAME_CHAR = "[\\p{L}\\p{N}._\\-:]";
  /**
   * The undeclared variable of an XPST0008 error.
   */
  private static final Pattern VARIABLE = Pattern.compile("Variable \\$(\\S+) has not been declared");
  /**
   * The missing template of an XTSE0650 error.
   */
  private static final Pattern TEMPLATE = Pattern.compile("Cannot find a template named (\\S+)");
  /**
   * The arity, namespace and local name of the unknown function of an XPST0017 error.
   */
  private static final Pattern FUNCTION = Pattern.compile("Cannot find a (\\d+)-argument function named Q\\{([^}]*)\\}([^(]+)\\(");
  /**
   * The namespace and local name of the unknown attribute set of an XTSE0710 error.
   */
  private static final Pattern ATTRIBUTE_SET = Pattern.compile("Unknown attribute set Q\\{([^}]*)\\}(\\S+)");
  /**
   * The missing character map of an XTSE1590 error.
   */
  private static final Pattern CHARACTER_MAP = Pattern.compile("No character-map named '([^']+)'");
  /**
   * The instructions no variable may precede.
   */
  private static final List<String> NO_VARIABLE_BEFORE = Arrays.asList("param", "with-param", "sort", "when",
      "otherwise", "matching-substring", "non-matching-substring", "catch", "context-item");
  /**
   * The instructions whose children are no sequence constructor.
   */
  private static final List<String> NO_VARIABLE_IN = Arrays.asList("choose", "call-template", "apply-templates",
      "apply-imports", "next-match", "analyze-string", "attribute-set", "character-map", "accumulator", "merge",
      "merge-source");

  /**
   * The validated document.
   */
  private final IDocument document;
  /**
   * The text as validated.
   */
  private String text;
  /**
   * The offsets of the line starts of the text.
   */
  private List<Integer> lineStarts;
  /**
   * The elements of the text, in document order.
   */
  private List<Element> elements;
  /**
   * The prefix of the XSLT elements, null when the root is no stylesheet.
   */
  private String xslPrefix;

  /**
   * Constructor.
   *
   * @param document The document of the stylesheet.
   */
  public XSLValidator(IDocument document) {
    this.document = document;
    document.addPositionCategory(PLACES);
    document.addPositionUpdater(new DefaultPositionUpdater(PLACES));
  }

  /**
   * Compiles the stylesheet and gives its errors; the fixes of the previous validation are
   * dropped.
   *
   * @param systemID The system ID of the stylesheet.
   * @return The errors.
   */
  public List<XmlDocumentPositionedInfo> validate(String systemID) {
    text = document.get();
    final List<XmlProcessingError> errors = new ArrayList<XmlProcessingError>();
    XsltCompiler compiler = PROCESSOR.newXsltCompiler();
    compiler.setErrorReporter(new ErrorReporter() {
      @Override
      public void report(XmlProcessingError error) {
        if (!error.isWarning()) {
          errors.add(error);
        }
      }
    });
    String failure = null;
    try {
      compiler.compile(new StreamSource(new StringReader(text), systemID));
    } catch (SaxonApiException e) {
      failure = e.getMessage();
    }
    try {
      document.removePositionCategory(PLACES);
    } catch (BadPositionCategoryException e) {
      logger.warn(e, e);
    }
    document.addPositionCategory(PLACES);
    scan();
    List<XmlDocumentPositionedInfo> infos = new ArrayList<XmlDocumentPositionedInfo>();
    for (XmlProcessingError error : errors) {
      Location location = error.getLocation();
      boolean here = location == null || location.getSystemId() == null || location.getSystemId().equals(systemID);
      infos.add(toInfo(error.getErrorCode() != null ? error.getErrorCode().getLocalName() : null, error.getMessage(),
          systemID, here ? location.getLineNumber() : -1, here ? location.getColumnNumber() : -1));
    }
    if (infos.isEmpty() && failure != null) {
      infos.add(toInfo(null, failure, systemID, -1, -1));
    }
    return infos;
  }

  /**
   * @param code The error code, may be null.
   * @param message The message.
   * @param systemID The system ID of the stylesheet.
   * @param line The line of the error, -1 when it is in another document.
   * @param column The column, as Saxon gives it.
   * @return The positioned info of the error, on the text it names.
   */
  private XmlDocumentPositionedInfo toInfo(String code, String message, String systemID, int line, int column) {
    int lineStart = line > 0 && line <= lineStarts.size() ? lineStarts.get(line - 1) : 0;
    int lineEnd = line > 0 && line < lineStarts.size() ? lineStarts.get(line) - 1 : text.length();
    Element tag = null;
    for (Element element : elements) {
      if (line > 0 && (element.tagEnd == lineStart + column - 1
          || tag == null && element.tagEnd > lineStart && element.tagEnd <= lineEnd + 1)) {
        tag = element;
      }
    }
    int[] range = null;
    List<QuickFix> fixes = new ArrayList<QuickFix>();
    Matcher matcher;
    if (line > 0 && message != null) {
      if ("XPST0008".equals(code) && (matcher = VARIABLE.matcher(message)).find()) {
        String name = matcher.group(1);
        range = find(Pattern.compile("\\$" + Pattern.quote(name) + "(?!" + NAME_CHAR + ")"), lineStart, lineEnd);
        if (range != null) {
          variableFixes(name, range[0], systemID, fixes);
        }
      } else if ("XPST0017".equals(code) && (matcher = FUNCTION.matcher(message)).find()) {
        String local = matcher.group(3);
        range = find(Pattern.compile("(?<!" + NAME_CHAR + ")(?:([\\p{L}_][\\p{L}\\p{N}._\\-]*):)?" + Pattern.quote(local)
            + "(?=\\s*\\()"), lineStart, lineEnd);
        String namespace = matcher.group(2);
        if (range != null && namespace.length() > 0 && !namespace.startsWith("http://www.w3.org/")) {
          functionFixes(text.substring(range[0], range[1]), namespace, Integer.parseInt(matcher.group(1)), systemID, fixes);
        }
      } else if ("XTSE0650".equals(code) && tag != null && TEMPLATE.matcher(message).find()) {
        range = attributeValue(tag, "name");
        if (range != null) {
          templateFixes(tag, text.substring(range[0], range[1]), systemID, fixes);
        }
      } else if ("XTSE0710".equals(code) && tag != null && (matcher = ATTRIBUTE_SET.matcher(message)).find()) {
        range = nameInList(tag, "use-attribute-sets", matcher.group(1), matcher.group(2));
        if (range != null) {
          topLevelFix(QuickFixType.ATTRIBUTR_SET_QF, "Create_attribute_set", "attribute-set",
              text.substring(range[0], range[1]), systemID, fixes);
        }
      } else if ("XTSE1590".equals(code) && tag != null && (matcher = CHARACTER_MAP.matcher(message)).find()) {
        range = nameInList(tag, "use-character-maps", "", matcher.group(1));
        if (range != null) {
          topLevelFix(QuickFixType.CHARACTER_MAP_QF, "Create_character_map", "character-map",
              text.substring(range[0], range[1]), systemID, fixes);
        }
      }
    }
    if (range == null) {
      if (tag != null) {
        range = new int[] {tag.start, tag.tagEnd};
      } else {
        int start = lineStart;
        while (start < lineEnd && Character.isWhitespace(text.charAt(start))) {
          start++;
        }
        range = new int[] {start, Math.max(start, lineEnd)};
      }
    }
    return new XmlDocumentPositionedInfo(message, systemID, line, column,
        new SourceReference(range[0], range[1], text.substring(range[0], range[1])), fixes);
  }

  /**
   * Finds a reference of an XPath expression, whose column Saxon counts in the expression: on
   * the error's line, else in the start tag that ends on it.
   *
   * @param pattern The reference.
   * @param lineStart The offset of the line.
   * @param lineEnd The end offset of the line.
   * @return The range of the first reference on the line, else of the last before it, null when
   *         there is none.
   */
  private int[] find(Pattern pattern, int lineStart, int lineEnd) {
    int from = lineStart;
    for (Element element : elements) {
      if (element.start < lineStart && element.tagEnd > lineStart) {
        from = Math.min(from, element.start);
      }
    }
    Matcher matcher = pattern.matcher(text).region(from, lineEnd);
    int[] found = null;
    while (matcher.find()) {
      found = new int[] {matcher.start(), matcher.end()};
      if (matcher.start() >= lineStart) {
        break;
      }
    }
    return found;
  }

  /**
   * @param element An element.
   * @param name The name of an attribute, with any prefix.
   * @return The range of the attribute's value in the start tag, null when it has none.
   */
  private int[] attributeValue(Element element, String name) {
    Matcher matcher = Pattern.compile("\\s(?:[\\w.\\-]+:)?" + Pattern.quote(name) + "\\s*=\\s*([\"'])(.*?)\\1", Pattern.DOTALL)
        .matcher(text).region(element.start, element.tagEnd);
    return matcher.find() ? new int[] {matcher.start(2), matcher.end(2)} : null;
  }

  /**
   * @param element An element.
   * @param attribute An attribute listing names.
   * @param namespace The namespace of the name.
   * @param local The local part of the name.
   * @return The range of the name in the attribute's value, null when it is not there.
   */
  private int[] nameInList(Element element, String attribute, String namespace, String local) {
    int[] value = attributeValue(element, attribute);
    if (value != null) {
      Matcher matcher = Pattern.compile("\\S+").matcher(text).region(value[0], value[1]);
      while (matcher.find()) {
        String name = matcher.group();
        if (name.equals(local) || name.equals("Q{" + namespace + "}" + local)
            || namespace.length() > 0 && name.endsWith(":" + local)) {
          return new int[] {matcher.start(), matcher.end()};
        }
      }
    }
    return null;
  }

  /**
   * The fixes of an undeclared variable: a local variable before the instruction holding the
   * reference, a template parameter, a global variable and a global parameter.
   *
   * @param name The variable.
   * @param offset The offset of the reference.
   * @param systemID The system ID of the stylesheet.
   * @param fixes Gets the fixes.
   */
  private void variableFixes(String name, int offset, String systemID, List<QuickFix> fixes) {
    Element holder = null;
    for (Element element : elements) {
      if (element.start <= offset && offset < element.tagEnd) {
        holder = element;
      }
    }
    if (holder == null || xslPrefix == null) {
      return;
    }
    Element template = holder.parent;
    while (template != null && !isXsl(template, "template")) {
      template = template.parent;
    }
    Element anchor = holder;
    while (anchor != null && (anchor.parent == null || anchor.parent.parent == null
        || NO_VARIABLE_BEFORE.contains(xslName(anchor)) || NO_VARIABLE_IN.contains(xslName(anchor.parent)))) {
      anchor = anchor.parent;
    }
    String variable = "<" + xsl("variable") + " name=\"" + name + "\" select=\"''\"/>";
    if (anchor != null) {
      fixes.add(before(anchor, QuickFixType.LOCAL_VARIABLE_QF, "Create_local_variable", name, systemID,
          Collections.singletonList(variable)));
    }
    if (template != null && template.endTagStart >= 0) {
      String param = "<" + xsl("param") + " name=\"" + name + "\"/>";
      fixes.add(fix(QuickFixType.TEMPLATE_PARAM_QF, "Create_template_parameter", name, systemID, template.tagEnd,
          "\n" + indentOf(template.start) + unit() + param, param));
    }
    Element firstDeclaration = null;
    for (Element child : root().children) {
      if (firstDeclaration == null && !isXsl(child, "import")) {
        firstDeclaration = child;
      }
    }
    List<String> global = Collections.singletonList(variable);
    List<String> globalParam = Collections.singletonList("<" + xsl("param") + " name=\"" + name + "\"/>");
    if (firstDeclaration != null) {
      fixes.add(before(firstDeclaration, QuickFixType.GLOBAL_VARIABLE_QF, "Create_global_variable", name, systemID, global));
      fixes.add(before(firstDeclaration, QuickFixType.GLOBAL_PARAM_QF, "Create_global_parameter", name, systemID, globalParam));
    } else {
      addAtEnd(QuickFixType.GLOBAL_VARIABLE_QF, "Create_global_variable", name, systemID, global, fixes);
      addAtEnd(QuickFixType.GLOBAL_PARAM_QF, "Create_global_parameter", name, systemID, globalParam, fixes);
    }
  }

  /**
   * The fix of a missing named template: the template, with a parameter for each parameter the
   * call passes.
   *
   * @param call The call of the template.
   * @param name The template.
   * @param systemID The system ID of the stylesheet.
   * @param fixes Gets the fix.
   */
  private void templateFixes(Element call, String name, String systemID, List<QuickFix> fixes) {
    List<String> lines = new ArrayList<String>();
    for (Element child : call.children) {
      int[] param = attributeValue(child, "name");
      int[] tunnel = attributeValue(child, "tunnel");
      if (isXsl(child, "with-param") && param != null
          && (tunnel == null || !"yes".equals(text.substring(tunnel[0], tunnel[1]).trim()))) {
        lines.add(unit() + "<" + xsl("param") + " name=\"" + text.substring(param[0], param[1]) + "\"/>");
      }
    }
    declaration(QuickFixType.TEMPLATE_QF, "Create_template", "template", name, "", lines, systemID, fixes);
  }

  /**
   * The fix of an unknown function: the function, with as many parameters as the call passes.
   *
   * @param name The function, as called.
   * @param namespace Its namespace.
   * @param arity The number of arguments.
   * @param systemID The system ID of the stylesheet.
   * @param fixes Gets the fix.
   */
  private void functionFixes(String name, String namespace, int arity, String systemID, List<QuickFix> fixes) {
    String declaredName = name.indexOf(':') < 0 ? "Q{" + namespace + "}" + name : name;
    String prefix = name.indexOf(':') < 0 ? null : name.substring(0, name.indexOf(':'));
    String namespaceDeclaration = "";
    if (prefix != null && attributeValue(root(), "xmlns:" + prefix) == null) {
      namespaceDeclaration = " xmlns:" + prefix + "=\"" + namespace + "\"";
    }
    List<String> lines = new ArrayList<String>();
    for (int i = 1; i <= arity; i++) {
      lines.add(unit() + "<" + xsl("param") + " name=\"arg" + i + "\"/>");
    }
    declaration(QuickFixType.FUNCTION_QF, "Create_function", "function", declaredName, namespaceDeclaration, lines,
        systemID, fixes);
  }

  /**
   * The fix of a missing top-level declaration with a name alone.
   *
   * @param type The kind of fix.
   * @param key The key of the fix's description.
   * @param element The local name of the declaration.
   * @param name The name of the declaration.
   * @param systemID The system ID of the stylesheet.
   * @param fixes Gets the fix.
   */
  private void topLevelFix(QuickFixType type, String key, String element, String name, String systemID,
      List<QuickFix> fixes) {
    declaration(type, key, element, name, "", Collections.<String>emptyList(), systemID, fixes);
  }

  /**
   * Adds the fix that declares a top-level element at the end of the stylesheet.
   *
   * @param type The kind of fix.
   * @param key The key of the fix's description.
   * @param element The local name of the declaration.
   * @param name The name of the declaration.
   * @param attributes More attributes of the declaration, each with a space before it.
   * @param content The lines of the declaration's content.
   * @param systemID The system ID of the stylesheet.
   * @param fixes Gets the fix.
   */
  private void declaration(QuickFixType type, String key, String element, String name, String attributes,
      List<String> content, String systemID, List<QuickFix> fixes) {
    List<String> lines = new ArrayList<String>();
    String start = "<" + xsl(element) + " name=\"" + name + "\"" + attributes;
    if (content.isEmpty()) {
      lines.add(start + "/>");
    } else {
      lines.add(start + ">");
      lines.addAll(content);
      lines.add("</" + xsl(element) + ">");
    }
    if (xslPrefix != null) {
      addAtEnd(type, key, name, systemID, lines, fixes);
    }
  }

  /**
   * @param element An element.
   * @param type The kind of fix.
   * @param key The key of the fix's description.
   * @param name The declared name.
   * @param systemID The system ID of the stylesheet.
   * @param lines The lines of the declaration.
   * @return The fix that inserts the declaration before the element, with its indent.
   */
  private QuickFix before(Element element, QuickFixType type, String key, String name, String systemID,
      List<String> lines) {
    String indent = indentOf(element.start);
    return fix(type, key, name, systemID, element.start, String.join("\n" + indent, lines) + "\n" + indent,
        String.join("\n", lines));
  }

  /**
   * Adds the fix that inserts a declaration at the end of the stylesheet, with the indent of the
   * top-level elements.
   *
   * @param type The kind of fix.
   * @param key The key of the fix's description.
   * @param name The declared name.
   * @param systemID The system ID of the stylesheet.
   * @param lines The lines of the declaration.
   * @param fixes Gets the fix, when the stylesheet is closed.
   */
  private void addAtEnd(QuickFixType type, String key, String name, String systemID, List<String> lines,
      List<QuickFix> fixes) {
    Element root = root();
    if (root.endTagStart >= 0) {
      int lineStart = text.lastIndexOf('\n', root.endTagStart - 1) + 1;
      StringBuilder fragment = new StringBuilder();
      int offset = root.endTagStart;
      if (text.substring(lineStart, root.endTagStart).trim().isEmpty()) {
        offset = lineStart;
        String indent = root.children.isEmpty() ? indentOf(root.start) + unit() : indentOf(root.children.get(0).start);
        for (String line : lines) {
          fragment.append(indent).append(line).append('\n');
        }
      } else {
        fragment.append(String.join("\n", lines));
      }
      fixes.add(fix(type, key, name, systemID, offset, fragment.toString(), String.join("\n", lines)));
    }
  }

  /**
   * @param type The kind of fix.
   * @param key The key of the fix's description.
   * @param name The declared name.
   * @param systemID The system ID of the stylesheet.
   * @param offset Where the fragment goes.
   * @param fragment The inserted fragment.
   * @param preview What the fix adds.
   * @return The fix, whose place follows the edits of the document.
   */
  private QuickFix fix(QuickFixType type, String key, String name, String systemID, int offset, String fragment,
      String preview) {
    final Position place = new Position(offset);
    try {
      document.addPosition(PLACES, place);
    } catch (BadLocationException | BadPositionCategoryException e) {
      logger.warn(e, e);
    }
    return new QuickFix(type, MessageFormat.format(Translator.translate(key), name), systemID,
        new javax.swing.text.Position() {
          @Override
          public int getOffset() {
            return place.getOffset();
          }
        }, fragment, preview);
  }

  /**
   * @param offset An offset.
   * @return The white space that starts its line.
   */
  private String indentOf(int offset) {
    int start = text.lastIndexOf('\n', offset - 1) + 1;
    int end = start;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
      end++;
    }
    return text.substring(start, end);
  }

  /**
   * @return The indent the top-level elements add to the root's, two spaces when there is none.
   */
  private String unit() {
    Element root = root();
    if (!root.children.isEmpty()) {
      String rootIndent = indentOf(root.start);
      String childIndent = indentOf(root.children.get(0).start);
      if (childIndent.startsWith(rootIndent) && childIndent.length() > rootIndent.length()) {
        return childIndent.substring(rootIndent.length());
      }
    }
    return "  ";
  }

  /**
   * @return The root element.
   */
  private Element root() {
    return elements.get(0);
  }

  /**
   * @param local The local name of an XSLT element.
   * @return Its name with the stylesheet's prefix.
   */
  private String xsl(String local) {
    return xslPrefix == null || xslPrefix.isEmpty() ? local : xslPrefix + ":" + local;
  }

  /**
   * @param element An element.
   * @param local The local name of an XSLT element.
   * @return <code>true</code> when the element is that XSLT element.
   */
  private boolean isXsl(Element element, String local) {
    return xslPrefix != null && element.name.equals(xsl(local));
  }

  /**
   * @param element An element.
   * @return The local name of an XSLT element, null for another element.
   */
  private String xslName(Element element) {
    String prefix = xslPrefix == null || xslPrefix.isEmpty() ? "" : xslPrefix + ":";
    return xslPrefix != null && element.name.startsWith(prefix) && element.name.indexOf(':', prefix.length()) < 0
        ? element.name.substring(prefix.length()) : null;
  }

  /**
   * Reads the lines and the elements of the text, and the prefix of the XSLT elements from the
   * root.
   */
  private void scan() {
    lineStarts = new ArrayList<Integer>();
    lineStarts.add(0);
    for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
      lineStarts.add(i + 1);
    }
    elements = new ArrayList<Element>();
    Deque<Element> open = new ArrayDeque<Element>();
    int i = 0;
    while ((i = text.indexOf('<', i)) >= 0) {
      if (text.startsWith("<!--", i)) {
        i = skip(i, "-->");
      } else if (text.startsWith("<![CDATA[", i)) {
        i = skip(i, "]]>");
      } else if (text.startsWith("<?", i)) {
        i = skip(i, "?>");
      } else if (text.startsWith("<!", i)) {
        int bracket = text.indexOf('[', i);
        i = bracket >= 0 && bracket < skip(i, ">") ? skip(bracket, "]>") : skip(i, ">");
      } else {
        int end = tagEnd(i);
        if (text.startsWith("</", i)) {
          if (!open.isEmpty()) {
            open.pop().endTagStart = i;
          }
        } else {
          int nameEnd = i + 1;
          while (nameEnd < text.length()
              && (Character.isLetterOrDigit(text.charAt(nameEnd)) || "._-:".indexOf(text.charAt(nameEnd)) >= 0)) {
            nameEnd++;
          }
          Element element = new Element(text.substring(i + 1, nameEnd), i, end, open.peek());
          elements.add(element);
          if (element.parent != null) {
            element.parent.children.add(element);
          }
          if (text.charAt(end - 1) != '>' || text.charAt(end - 2) != '/') {
            open.push(element);
          }
        }
        i = end;
      }
    }
    xslPrefix = null;
    if (!elements.isEmpty()) {
      String name = root().name;
      String local = name.substring(name.indexOf(':') + 1);
      if (Arrays.asList("stylesheet", "transform", "package").contains(local)) {
        xslPrefix = name.indexOf(':') < 0 ? "" : name.substring(0, name.indexOf(':'));
      }
    } else {
      elements.add(new Element("", 0, 0, null));
    }
  }

  /**
   * @param from An offset.
   * @param end The end of what is skipped.
   * @return The offset after the end, the text's length when it is not there.
   */
  private int skip(int from, String end) {
    int found = text.indexOf(end, from);
    return found < 0 ? text.length() : found + end.length();
  }

  /**
   * @param start The offset of a tag.
   * @return The offset after its <code>&gt;</code>, out of the quoted values.
   */
  private int tagEnd(int start) {
    char quote = 0;
    for (int i = start + 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return i + 1;
      }
    }
    return text.length();
  }

  /**
   * An element of the text.
   */
  private static class Element {
    /**
     * Its name, with the prefix.
     */
    private final String name;
    /**
     * The offset of its start tag.
     */
    private final int start;
    /**
     * The offset after its start tag.
     */
    private final int tagEnd;
    /**
     * Its parent, null for the root.
     */
    private final Element parent;
    /**
     * Its child elements.
     */
    private final List<Element> children = new ArrayList<Element>();
    /**
     * The offset of its end tag, -1 when it has none.
     */
    private int endTagStart = -1;

    /**
     * Constructor.
     *
     * @param name Its name, with the prefix.
     * @param start The offset of its start tag.
     * @param tagEnd The offset after its start tag.
     * @param parent Its parent, null for the root.
     */
    Element(String name, int start, int tagEnd, Element parent) {
      this.name = name;
      this.start = start;
      this.tagEnd = tagEnd;
      this.parent = parent;
    }
  }
}
