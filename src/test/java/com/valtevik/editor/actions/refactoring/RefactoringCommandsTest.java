/*
 * Runs the refactoring commands the way a user does and checks what they change. Each test writes
 * files into a temporary project folder, opens one of them in an editor inside a shared shell, and
 * runs an action. Actions run either through their delegate bound to a plain proxy action, as a
 * menu would, or through a RenameRefactorer whose name prompt is answered in code. Dialogs that
 * block are worked with whileOpen, which finds them by title, types into their text fields and
 * clicks their buttons. Results are checked on the open editor's document and by reading the other
 * project files back from disk.
 */
package com.valtevik.editor.actions.refactoring;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.findAll;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.xsl.XSLTextEditor;
import com.valtevik.editor.example.EditorHost;
import com.valtevik.editor.refactoring.rename.RenameRefactorer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.exml.modules.type.ModuleType;

/**
 * The refactoring commands, run on the plug-in's editors as a user runs them.
 */
public class RefactoringCommandsTest {
  /**
   * The start of a stylesheet.
   */
  private static final String XSL = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"";
  /**
   * The start of a schema.
   */
  private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"";
  /**
   * The project folder.
   */
  @Rule
  public TemporaryFolder project = new TemporaryFolder();
  /**
   * The shell holding the editors.
   */
  private Shell shell;

  @Before
  public void setUp() throws Exception {
    // The options folder is replaced and the Options singleton reset before any editor is opened,
    // so each test starts from an empty profile.
    freshOptions();
    shell = new Shell(display());
    shell.setLayout(new FillLayout());
    shell.setSize(600, 400);
    // The fill layout gives the whole 600 by 400 client area to the editors opened into this
    // shell.
    shell.open();
  }

  @After
  public void tearDown() {
    shell.dispose();
    // Running the pending events after disposal handles what the disposal queued, so none of it
    // spills into the next test.
    pump();
  }

  /**
   * Writes a file of the project and opens it in its editor.
   *
   * @param name The file name.
   * @param content Its content.
   * @return The editor.
   * @throws Exception When the file cannot be written or opened.
   */
  private OxygenBaseEditor open(String name, String content) throws Exception {
    // The project root is passed along with the file, so that the commands working across the
    // project can find the other files written there.
    return EditorHost.open(shell, write(name, content), project.getRoot());
  }

  /**
   * @param name The name of a file of the project.
   * @param content Its content.
   * @return The file.
   * @throws Exception When it cannot be written.
   */
  private File write(String name, String content) throws Exception {
    File file = new File(project.getRoot(), name);
    // Makes folders such as lib or sub for names like sub/other.xsl. For a plain name the parent
    // is the existing project root, and mkdirs changes nothing.
    file.getParentFile().mkdirs();
    // Written as UTF-8, the charset read also uses, so a file compared after a refactoring comes
    // back byte for byte.
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * @param name The name of a file of the project.
   * @return Its content.
   * @throws Exception When it cannot be read.
   */
  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(project.getRoot(), name).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Selects a text of the editor, as the user does, and tells the action of it.
   *
   * @param editor The editor.
   * @param text The text, selected where it first stands.
   * @param caretOnly <code>true</code> to put the caret at its start instead.
   * @param delegate The action.
   * @param action The proxy action.
   * @return <code>true</code> when the action is enabled then.
   */
  private static boolean select(OxygenBaseEditor editor, String text, boolean caretOnly, EditorActionBase delegate, IAction action) {
    // Only the first occurrence counts. In the schema rename test, for example, the first
    // "OrderType\"/>" is the type reference on the element line, not the complexType declaration.
    int offset = editor.getDocument().get().indexOf(text);
    // Fails with the searched text as message when it is absent, instead of selecting from offset
    // -1.
    assertTrue(text, offset >= 0);
    // A length of zero leaves only the caret at the offset.
    editor.select(offset, caretOnly ? 0 : text.length());
    // The editor's text selection has been set above. The delegate is told of a change with an
    // empty structured selection, and the proxy's enabled state is then read back as the result.
    delegate.selectionChanged(action, StructuredSelection.EMPTY);
    return action.isEnabled();
  }

  /**
   * Runs the rename of the component at the start of a text, answering the new name.
   *
   * @param editor The editor.
   * @param at The text at the caret.
   * @param newName The new name.
   * @param types The module types searched.
   */
  private static void rename(OxygenBaseEditor editor, String at, final String newName, ModuleType... types) {
    // The text must be in the document. The caret goes to its first occurrence, with no selection.
    editor.select(editor.getDocument().get().indexOf(at), 0);
    // The anonymous subclass replaces the name prompt with the given name, and ignores the
    // validator it is handed.
    new RenameRefactorer(editor, types) {
      @Override
      protected String askNewName(String name, IInputValidator validator) {
        return newName;
      }
    }.run();
  }

  @Test
  public void extractTemplateCallsANewNamedTemplateHoldingTheSelectionAndRefusesATakenName() throws Exception {
    OxygenBaseEditor editor = open("main.xsl", XSL + ">\n"
        + "  <xsl:template match=\"/\">\n"
        + "    <h1>Title</h1>\n"
        + "    <p>Body</p>\n"
        + "  </xsl:template>\n"
        + "  <xsl:template name=\"taken\"/>\n"
        + "</xsl:stylesheet>\n");
    // The delegate is bound to the editor through a bare proxy action, whose enabled state it sets
    // when told of selection changes.
    CreateTemplateFromSelectionAction delegate = new CreateTemplateFromSelectionAction();
    final IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // The selection covers the two whole sibling elements of the template body, so extraction is
    // allowed.
    assertTrue(select(editor, "<h1>Title</h1>\n    <p>Body</p>", false, delegate, action));
    // The first text field holds the new name and the second shows the validation message. A taken
    // name disables OK; a free name lets OK finish the extraction.
    whileOpen("Extract template", s -> {
      findAll(s, Text.class).get(0).setText("taken");
      assertEquals("A template named \"taken\" already exists.", findAll(s, Text.class).get(1).getText());
      assertFalse(button(s, "OK").isEnabled());
      findAll(s, Text.class).get(0).setText("body");
      click(button(s, "OK"));
    }, () -> delegate.run(action));
    // The selection becomes a call to the new template. The new template follows the one it came
    // from after a blank line, ahead of the existing template named taken.
    assertEquals(XSL + ">\n"
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:call-template name=\"body\"/>\n"
        + "  </xsl:template>\n"
        + "\n"
        + "  <xsl:template name=\"body\">\n"
        + "    <h1>Title</h1>\n"
        + "    <p>Body</p>\n"
        + "  </xsl:template>\n"
        + "  <xsl:template name=\"taken\"/>\n"
        + "</xsl:stylesheet>\n", editor.getDocument().get());
  }

  @Test
  public void moveToStylesheetWritesTheDeclarationsToTheNewFileAndIncludesIt() throws Exception {
    // The library's folder is made beforehand, since the stubbed file choice returns a path inside
    // it.
    final File library = new File(project.getRoot(), "lib/common.xsl");
    library.getParentFile().mkdirs();
    // The file dialog is native: the editor's user answers it.
    final XSLTextEditor editor = (XSLTextEditor) EditorHost.open(shell, new XSLTextEditor() {
      @Override
      public File chooseFile(String titleKey, String[] extensions, int style) {
        // Stands in for the native file dialog, answering the library file.
        return library;
      }
    }, write("main.xsl", "<?xml version=\"1.0\"?>\n"
        + XSL + " xmlns:f=\"urn:f\">\n"
        + "  <xsl:template match=\"/\"/>\n"
        + "  <xsl:template name=\"a\"/>\n"
        + "  <xsl:function name=\"f:b\"/>\n"
        + "</xsl:stylesheet>\n"), project.getRoot());
    CreateStylesheetFromSelectionAction delegate = new CreateStylesheetFromSelectionAction();
    IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // The selection starts at the line break before the named template, so it takes in the two
    // whole declarations with their indentation.
    assertTrue(select(editor, "\n  <xsl:template name=\"a\"/>\n  <xsl:function name=\"f:b\"/>", false, delegate, action));
    delegate.run(action);
    // The new file gets an XML declaration with an encoding, and a root element carrying the
    // namespaces of the source, here f, so the prefixed function name still resolves there.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + XSL + " xmlns:f=\"urn:f\">\n"
        + "  <xsl:template name=\"a\"/>\n"
        + "  <xsl:function name=\"f:b\"/>\n"
        + "</xsl:stylesheet>\n", read("lib/common.xsl"));
    // The source keeps its own XML declaration. The moved declarations are replaced by an include
    // whose href is relative to the source's folder.
    assertEquals("<?xml version=\"1.0\"?>\n"
        + XSL + " xmlns:f=\"urn:f\">\n"
        + "  <xsl:template match=\"/\"/>\n"
        + "  <xsl:include href=\"lib/common.xsl\"/>\n"
        + "</xsl:stylesheet>\n", editor.getDocument().get());
  }

  @Test
  public void renameChangesTheDeclarationAndTheReferencesInTheOtherSchema() throws Exception {
    OxygenBaseEditor editor = open("a.xsd", XSD + " targetNamespace=\"urn:a\" xmlns:a=\"urn:a\">\n"
        + "  <xs:element name=\"order\" type=\"a:OrderType\"/>\n"
        + "  <xs:complexType name=\"OrderType\"/>\n"
        + "</xs:schema>\n");
    write("b.xsd", XSD + " targetNamespace=\"urn:b\" xmlns:other=\"urn:a\">\n"
        + "  <xs:element name=\"line\" type=\"other:OrderType\"/>\n"
        + "</xs:schema>\n");
    RenameInProjectAction delegate = new RenameInProjectAction();
    IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // Only the caret is placed, inside the type reference a:OrderType, so the rename starts from a
    // reference rather than the declaration.
    assertTrue(select(editor, "OrderType\"/>", true, delegate, action));
    // The name field comes filled with the current local name, without its prefix.
    whileOpen("Rename", s -> {
      assertEquals("OrderType", findAll(s, Text.class).get(0).getText());
      findAll(s, Text.class).get(0).setText("PurchaseType");
      click(button(s, "OK"));
    }, () -> delegate.run(action));
    assertEquals(XSD + " targetNamespace=\"urn:a\" xmlns:a=\"urn:a\">\n"
        + "  <xs:element name=\"order\" type=\"a:PurchaseType\"/>\n"
        + "  <xs:complexType name=\"PurchaseType\"/>\n"
        + "</xs:schema>\n", editor.getDocument().get());
    // The other schema binds a different prefix to urn:a. Its reference is matched by namespace
    // and keeps its own prefix.
    assertEquals(XSD + " targetNamespace=\"urn:b\" xmlns:other=\"urn:a\">\n"
        + "  <xs:element name=\"line\" type=\"other:PurchaseType\"/>\n"
        + "</xs:schema>\n", read("b.xsd"));
  }

  @Test
  public void moveIsEnabledOnWholeTopLevelDeclarationsOnly() throws Exception {
    OxygenBaseEditor editor = open("main.xsl", XSL + ">\n"
        + "  <xsl:template match=\"/\"><p/></xsl:template>\n"
        + "  <!-- helpers -->\n"
        + "  <xsl:template name=\"a\"/>\n"
        + "</xsl:stylesheet>\n");
    CreateStylesheetFromSelectionAction delegate = new CreateStylesheetFromSelectionAction();
    IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // Enabled on a whole top-level declaration, and on a comment together with the declaration
    // after it. Disabled on a lone comment, on part of an element, on an element nested in a
    // template, and on a bare caret.
    assertTrue(select(editor, "<xsl:template match=\"/\"><p/></xsl:template>", false, delegate, action));
    assertTrue(select(editor, "<!-- helpers -->\n  <xsl:template name=\"a\"/>", false, delegate, action));
    assertFalse(select(editor, "<!-- helpers -->", false, delegate, action));
    assertFalse(select(editor, "<xsl:template match=\"/\"><p/>", false, delegate, action));
    assertFalse(select(editor, "<p/>", false, delegate, action));
    assertFalse(select(editor, "<xsl:template name=\"a\"/>", true, delegate, action));

    // Once the document is only an unfinished start tag, nothing can be selected as a declaration
    // and the action is disabled.
    editor.getDocument().set("<xsl:stylesheet");
    assertFalse(select(editor, "<xsl:stylesheet", false, delegate, action));
  }

  @Test
  public void extractIsEnabledOnWholeSiblingsOfATemplateBodyOnly() throws Exception {
    OxygenBaseEditor editor = open("main.xsl", XSL + ">\n"
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:param name=\"p\"/>\n"
        + "    Hello <b>world</b>\n"
        + "    <xsl:choose><xsl:when test=\"$p\"/></xsl:choose>\n"
        + "  </xsl:template>\n"
        + "  <xsl:variable name=\"v\"><i/></xsl:variable>\n"
        + "</xsl:stylesheet>\n");
    CreateTemplateFromSelectionAction delegate = new CreateTemplateFromSelectionAction();
    IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // Accepted: whole text and elements of a template body, even with surrounding whitespace, and
    // the whole text inside b. Refused: part of a text node, a selection ending inside an element,
    // the param, an element nested in choose, and content of a top-level variable.
    assertTrue(select(editor, "  Hello <b>world</b>\n", false, delegate, action));
    assertTrue(select(editor, "world", false, delegate, action));
    assertFalse(select(editor, "ello <b>world</b>", false, delegate, action));
    assertFalse(select(editor, "<b>world</b>\n    <xsl:choose><xsl:when", false, delegate, action));
    assertFalse(select(editor, "<xsl:param name=\"p\"/>", false, delegate, action));
    assertFalse(select(editor, "<xsl:when test=\"$p\"/>", false, delegate, action));
    assertFalse(select(editor, "<i/>", false, delegate, action));
  }

  @Test
  public void renameIsContributedAndEnabledInTheFiveEditors() throws Exception {
    // One file per editor the rename is checked in. Each holds the same bare root element, so
    // enablement does not depend on content.
    String[] files = {"a.xsl", "a.xsd", "a.rng", "a.wsdl", "a.sch"};
    for (String file : files) {
      OxygenBaseEditor editor = open(file, "<root/>");
      boolean enabled = false;
      for (IAction action : EditorHost.contributeActions(editor, new MenuManager())) {
        // The rename is found by its id among the contributed actions. If it is contributed but
        // disabled, enabled stays false.
        enabled |= "com.valtevik.editor.refactoring.rename".equals(action.getId()) && action.isEnabled();
      }
      assertTrue(file, enabled);
    }
  }

  @Test
  public void renameRewritesPrefixedNamesByNamespaceInTheOtherStylesheets() throws Exception {
    OxygenBaseEditor editor = open("main.xsl", XSL + " xmlns:f=\"urn:f\">\n"
        + "  <xsl:key name=\"f:byId\" match=\"item\" use=\"@id\"/>\n"
        + "  <xsl:template name=\"f:show\"><xsl:param name=\"n\"/><xsl:value-of select=\"$n\"/></xsl:template>\n"
        + "  <xsl:function name=\"f:label\"><xsl:sequence select=\"key('f:byId', 'x')\"/></xsl:function>\n"
        + "</xsl:stylesheet>\n");
    write("sub/other.xsl", XSL + " xmlns:g=\"urn:f\" xmlns:h=\"urn:h\">\n"
        + "  <xsl:template match=\"x\" mode=\"g:label\">\n"
        + "    <xsl:value-of select=\"g:label(.), h:label(.), key('g:byId', 'y')\"/>\n"
        + "    <xsl:call-template name=\"g:show\"><xsl:with-param name=\"n\" select=\"1\"/></xsl:call-template>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n");
    // Each rename starts at the first place its text stands: the function f:label, then the key
    // f:byId, then the param n of the template f:show.
    rename(editor, "label\">", "caption", ModuleType.XSL_MODULE);
    rename(editor, "byId\" match", "byCode", ModuleType.XSL_MODULE);
    rename(editor, "n\"/>", "count", ModuleType.XSL_MODULE);
    assertEquals(XSL + " xmlns:f=\"urn:f\">\n"
        + "  <xsl:key name=\"f:byCode\" match=\"item\" use=\"@id\"/>\n"
        + "  <xsl:template name=\"f:show\"><xsl:param name=\"count\"/><xsl:value-of select=\"$count\"/></xsl:template>\n"
        + "  <xsl:function name=\"f:caption\"><xsl:sequence select=\"key('f:byCode', 'x')\"/></xsl:function>\n"
        + "</xsl:stylesheet>\n", editor.getDocument().get());
    // Prefix g is bound to urn:f here, so g:label calls and the g:byId key are renamed. The
    // h:label call is in another namespace and stays. The mode g:label names a mode rather than
    // the function and stays too. The with-param of g:show follows its param.
    assertEquals(XSL + " xmlns:g=\"urn:f\" xmlns:h=\"urn:h\">\n"
        + "  <xsl:template match=\"x\" mode=\"g:label\">\n"
        + "    <xsl:value-of select=\"g:caption(.), h:label(.), key('g:byCode', 'y')\"/>\n"
        + "    <xsl:call-template name=\"g:show\"><xsl:with-param name=\"count\" select=\"1\"/></xsl:call-template>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n", read("sub/other.xsl"));
  }

  @Test
  public void renameOfAVariableKeepsToTheVariablesItsReferencesSee() throws Exception {
    OxygenBaseEditor editor = open("main.xsl", XSL + ">\n"
        + "  <xsl:variable name=\"v\" select=\"1\"/>\n"
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:variable name=\"v\" select=\"$v + 1\"/>\n"
        + "    <xsl:value-of select=\"$v\"/>\n"
        + "  </xsl:template>\n"
        + "  <xsl:template match=\"a\"><xsl:value-of select=\"$v\"/></xsl:template>\n"
        + "</xsl:stylesheet>\n");
    // The first rename starts at the global variable. The second starts at the last value-of
    // reference in the first template, which sees the local variable. The local's own select still
    // refers to the global, so it becomes $total.
    rename(editor, "v\" select=\"1", "total", ModuleType.XSL_MODULE);
    rename(editor, "$v\"/>", "local", ModuleType.XSL_MODULE);
    assertEquals(XSL + ">\n"
        + "  <xsl:variable name=\"total\" select=\"1\"/>\n"
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:variable name=\"local\" select=\"$total + 1\"/>\n"
        + "    <xsl:value-of select=\"$local\"/>\n"
        + "  </xsl:template>\n"
        + "  <xsl:template match=\"a\"><xsl:value-of select=\"$total\"/></xsl:template>\n"
        + "</xsl:stylesheet>\n", editor.getDocument().get());
  }

  @Test
  public void renameInWsdlReachesTheMessagesAndTheSchemaTypes() throws Exception {
    String wsdl = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:s\" xmlns:s=\"urn:s\" xmlns:t=\"urn:t\">\n"
        + "  <message name=\"Req\"><part name=\"p\" type=\"t:Order\"/></message>\n"
        + "  <portType name=\"P\"><operation name=\"o\"><input message=\"s:Req\"/></operation></portType>\n"
        + "</definitions>\n";
    OxygenBaseEditor editor = open("service.wsdl", wsdl);
    OxygenBaseEditor schema = open("types.xsd", XSD + " targetNamespace=\"urn:t\">\n"
        + "  <xs:complexType name=\"Order\"/>\n"
        + "</xs:schema>\n");
    // Both renames search schemas and WSDL. The first changes the open WSDL document. The second,
    // started in the schema, rewrites the WSDL file on disk.
    rename(editor, "Req\">", "Request", ModuleType.XSD_MODULE, ModuleType.WSDL_MODULE);
    rename(schema, "Order", "Purchase", ModuleType.XSD_MODULE, ModuleType.WSDL_MODULE);
    // The replacement changes both the message name and its s:Req reference.
    assertEquals(wsdl.replace("Req", "Request"), editor.getDocument().get());
    // The edited document is not saved: the file gets the schema's rename only.
    assertEquals(wsdl.replace("t:Order", "t:Purchase"), read("service.wsdl"));
  }

  @Test
  public void renameInRelaxNgAndSchematronTakesPlainNamesAndLists() throws Exception {
    OxygenBaseEditor grammar = open("b.rng", "<grammar xmlns=\"http://relaxng.org/ns/structure/1.0\">\n"
        + "  <include href=\"a.rng\"/><start><ref name=\"item\"/></start>\n"
        + "</grammar>\n");
    write("a.rng", "<grammar xmlns=\"http://relaxng.org/ns/structure/1.0\"><define name=\"item\"><empty/></define></grammar>");
    // The caret is at the ref in b.rng. The define it names lies in the included a.rng, which is
    // rewritten on disk.
    rename(grammar, "item", "entry", ModuleType.RNG_MODULE);
    assertTrue(grammar.getDocument().get().contains("<ref name=\"entry\"/>"));
    assertEquals("<grammar xmlns=\"http://relaxng.org/ns/structure/1.0\"><define name=\"entry\"><empty/></define></grammar>",
        read("a.rng"));

    OxygenBaseEditor rules = open("r.sch", "<schema xmlns=\"http://purl.oclc.org/dsdl/schematron\">\n"
        + "  <pattern><rule context=\"a\"><assert test=\"b\" diagnostics=\"d1 d2\">b</assert></rule></pattern>\n"
        + "  <diagnostics><diagnostic id=\"d1\">1</diagnostic><diagnostic id=\"d2\">2</diagnostic></diagnostics>\n"
        + "</schema>\n");
    // Renaming diagnostic d2 also rewrites its entry in the assert's whitespace-separated
    // diagnostics list, leaving d1 untouched.
    rename(rules, "d2\">", "missing", ModuleType.SCHEMATRON_MODULE);
    assertTrue(rules.getDocument().get().contains("diagnostics=\"d1 missing\""));
    assertTrue(rules.getDocument().get().contains("<diagnostic id=\"missing\">2"));
  }

  @Test
  public void renameWithNoNameAtTheCaretSaysSoAndChangesNothing() throws Exception {
    String text = XSL + "><xsl:template match=\"/\">Hello</xsl:template></xsl:stylesheet>";
    OxygenBaseEditor editor = open("main.xsl", text);
    RenameInProjectAction delegate = new RenameInProjectAction();
    IAction action = new Action() {};
    delegate.setActiveEditor(action, editor);
    // The caret stands in text content, where no component name is. The action's enabled state is
    // not checked here.
    select(editor, "Hello", true, delegate, action);
    final String[] message = new String[1];
    // The message comes in a dialog titled Rename as well. The last non-empty label is kept as the
    // message before OK closes the dialog.
    whileOpen("Rename", s -> {
      for (Label label : findAll(s, Label.class)) {
        message[0] = label.getText().isEmpty() ? message[0] : label.getText();
      }
      click(button(s, "OK"));
    }, () -> delegate.run(action));
    assertEquals("There is no name of a component to rename at the caret.", message[0]);
    assertEquals(text, editor.getDocument().get());
  }
}
