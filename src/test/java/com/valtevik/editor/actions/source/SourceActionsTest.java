/*
 * Tests each source command of the XML editor against a real document opened in an SWT shell. The
 * `open` helper writes the text to doc.xml in a temporary project folder and opens it in an XML
 * editor whose file dialog is replaced by a fixed answer. The `run` helper then drives an action
 * delegate through the workbench's calls: active editor, then selection, then run. It returns the
 * document text so each test can compare it whole. `shell` and `editor` are shared between the
 * helpers and are replaced on every `open`.
 */
package com.valtevik.editor.actions.source;

import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.xml.XMLTextEditor;
import com.valtevik.editor.example.EditorHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The source commands of the XML editor, run as the workbench runs them on a document open in
 * the editor.
 */
public class SourceActionsTest {
  /**
   * The project folder.
   */
  @Rule
  public TemporaryFolder project = new TemporaryFolder();
  /**
   * The shell holding the editor.
   */
  private Shell shell;
  /**
   * The open editor.
   */
  private OxygenBaseEditor editor;

  @Before
  public void setUp() throws Exception {
    // Options are reset before any editor reads them, so settings changed by an earlier test do
    // not leak into this one.
    freshOptions();
    shell = new Shell(display());
    shell.setLayout(new FillLayout());
  }

  @After
  public void tearDown() {
    // Disposing the shell also disposes the editor's widgets; the pump afterwards lets the events
    // this queues run before the next test starts.
    shell.dispose();
    pump();
  }

  /**
   * Opens a document in the XML editor.
   *
   * @param content The document.
   * @param chosen The file the editor's file dialog answers, may be null.
   * @return The document's text.
   * @throws Exception When it cannot be written.
   */
  private String open(String content, final File chosen) throws Exception {
    // The same file name is used on every call, so a second `open` in one test overwrites the
    // first document before opening it again.
    File file = new File(project.getRoot(), "doc.xml");
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    // The anonymous subclass answers every file prompt with `chosen` instead of showing a dialog,
    // and the project root is passed so that inserted paths come out relative to it, as the
    // XInclude and entity tests expect.
    editor = EditorHost.open(shell, new XMLTextEditor() {
      @Override
      public File chooseFile(String titleKey, String[] extensions, int style) {
        return chosen;
      }
    }, file, project.getRoot());
    shell.open();
    return editor.getDocument().get();
  }

  /**
   * Runs an action on a range of the document, as the workbench does.
   *
   * @param delegate The action.
   * @param offset The start of the selection.
   * @param length The length of the selection, 0 for a caret.
   * @return The document's text afterwards.
   */
  private String run(EditorActionBase delegate, int offset, int length) {
    // `Action` is abstract, so an empty anonymous subclass gives the delegate a plain action it
    // can enable, disable and label.
    Action action = new Action() {
    };
    // The editor must be set before the selection is announced, since `selectionChanged` and `run`
    // act on whatever editor was set here.
    delegate.setActiveEditor(action, editor);
    editor.select(offset, length);
    // The selection is read back from the viewer rather than built by hand, so the delegate gets
    // the same selection object the workbench would hand it.
    delegate.selectionChanged(action, editor.getSourceViewer().getSelection());
    delegate.run(action);
    return editor.getDocument().get();
  }

  @Test
  public void escapeAndUnescapeTheSelection() throws Exception {
    String text = open("<a><p>x &amp; y</p></a>", null);
    // Offset 3 skips "<a>" and length 16 covers "<p>x &amp; y</p>" (3 + 2 + 5 + 2 + 4), so only
    // the inner element is escaped and the existing "&amp;" becomes "&amp;amp;".
    assertEquals("<a>&lt;p&gt;x &amp;amp; y&lt;/p&gt;</a>", run(new EscapeSelectionAction(), 3, 16));
    // The escaped text stays selected: unescaping it gives the text back.
    Point selection = editor.getSelection();
    assertEquals(text, run(new UnEscapeSelectionAction(), selection.x, selection.y));
  }

  @Test
  public void unescapeTurnsCharacterReferencesIntoCharacters() throws Exception {
    open("<a>&#169; &#xA9; &#x1F600; &lt;&gt;&amp;&quot;&apos; &nbsp; &#x110000;</a>", null);
    // The expected text shows the rules: decimal and hex references become characters, U+1F600
    // becomes a surrogate pair, the five XML entities are decoded, and "&nbsp;" (not an XML
    // entity) and "&#x110000;" (above U+10FFFF) are left as written.
    assertEquals("<a>\u00A9 \u00A9 \uD83D\uDE00 <>&\"' &nbsp; &#x110000;</a>",
        run(new UnEscapeSelectionAction(), 0, editor.getDocument().getLength()));
  }

  @Test
  public void indentSelectionIndentsTheLinesByDepth() throws Exception {
    String text = open("<a>\n<b>\n<c/>\n</b>\n   <d>x</d>\n</a>\n", null);
    // Each line gets two spaces per open element above it, and existing leading whitespace is
    // replaced, so "   <d>" at depth 1 becomes "  <d>".
    assertEquals("<a>\n  <b>\n    <c/>\n  </b>\n  <d>x</d>\n</a>\n",
        run(new IndentSelectionAction(), 0, text.length()));
    // With nothing selected, the line of the caret.
    text = open("<a>\n<b>\n<c/>\n</b>\n</a>", null);
    // Only the caret's line is touched: "<c/>" sits inside a and b, depth 2, so it gets four
    // spaces while the other lines keep no indent.
    assertEquals("<a>\n<b>\n    <c/>\n</b>\n</a>", run(new IndentSelectionAction(), text.indexOf("<c"), 0));
  }

  @Test
  public void indentDepthSkipsCommentsDeclarationsAndQuotedValues() throws Exception {
    String text = open("<?xml version='1.0'?>\n<!DOCTYPE a [\n<!ELEMENT a ANY>\n]>\n<a test='1 > 0'>\n"
        + "<!-- <b> -->\n<![CDATA[<b>]]>\n<?pi <b>?>\n<e/>\n</a>", null);
    int start = text.indexOf("<!--");
    // Every line from the comment onward sits at depth 1 (two spaces). This shows that the "<b>"
    // inside the comment, CDATA and processing instruction, the '>' inside the quoted attribute
    // value and the DOCTYPE's declarations open no level.
    assertEquals("  <!-- <b> -->\n  <![CDATA[<b>]]>\n  <?pi <b>?>\n  <e/>\n</a>",
        run(new IndentSelectionAction(), start, text.length() - start).substring(start));
  }

  @Test
  public void prettyPrintFormatsTheElementAroundTheCaret() throws Exception {
    String text = open("<a>\n  <b id=\"1\"><c>x</c>   <c/></b>\n</a>", null);
    // The caret lies inside b's start tag, so b is the element reformatted: its children go on
    // their own lines one level deeper, the whitespace-only text between them is dropped, and b
    // keeps its own two-space indent.
    assertEquals("<a>\n  <b id=\"1\">\n    <c>x</c>\n    <c/>\n  </b>\n</a>",
        run(new PrettyPrintElementAction(), text.indexOf("id"), 0));
  }

  @Test
  public void insertXIncludeDeclaresTheNamespaceWhenNotInScope() throws Exception {
    File part = project.newFolder("inc").toPath().resolve("part.xml").toFile();
    String text = open("<a><b/></a>", part);
    // The href is the chosen file relative to the project root, and with no prefix bound to the
    // XInclude namespace the element is declared with "xi" on the element itself.
    assertEquals("<a><xi:include href=\"inc/part.xml\" xmlns:xi=\"http://www.w3.org/2001/XInclude\"/><b/></a>",
        run(new InsertXIncludeAction(), text.indexOf("<b"), 0));
    // Here the prefix x is already bound to the XInclude namespace, so the inserted element uses x
    // and carries no namespace declaration.
    text = open("<a xmlns:x='http://www.w3.org/2001/XInclude'><b/></a>", part);
    assertEquals("<a xmlns:x='http://www.w3.org/2001/XInclude'><x:include href=\"inc/part.xml\"/><b/></a>",
        run(new InsertXIncludeAction(), text.indexOf("<b"), 0));
  }

  @Test
  public void importEntitiesListCreatesTheDocumentTypeWithItsSubset() throws Exception {
    open("<?xml version=\"1.0\"?>\n<a/>", project.newFile("chars.ent"));
    // With no DOCTYPE, one is created right after the XML declaration, named after the root
    // element. It holds a parameter entity named after the file without its extension, followed by
    // a reference to it.
    assertEquals("<?xml version=\"1.0\"?>\n<!DOCTYPE a [\n<!ENTITY % chars SYSTEM \"chars.ent\">\n%chars;\n]>\n<a/>",
        run(new ImportEntitiesListAction(), 0, 0));
  }

  @Test
  public void importEntitiesListCreatesOrExtendsTheInternalSubset() throws Exception {
    File entities = project.newFile("chars.ent");
    open("<!DOCTYPE a SYSTEM \"a.dtd\">\n<a/>", entities);
    // An external DOCTYPE keeps its system identifier and gains an internal subset after it.
    assertEquals("<!DOCTYPE a SYSTEM \"a.dtd\" [\n<!ENTITY % chars SYSTEM \"chars.ent\">\n%chars;\n]>\n<a/>",
        run(new ImportEntitiesListAction(), 0, 0));
    open("<!DOCTYPE a [\n<!-- ] -->\n<!ENTITY b \"]\">]>\n<a/>", entities);
    // The ']' inside the comment and inside the quoted entity value are skipped when finding the
    // subset's end, so the new lines go just before the real "]>".
    assertEquals("<!DOCTYPE a [\n<!-- ] -->\n<!ENTITY b \"]\">\n<!ENTITY % chars SYSTEM \"chars.ent\">\n%chars;\n]>\n<a/>",
        run(new ImportEntitiesListAction(), 0, 0));
  }

  @Test
  public void toggleCommentCommentsTheSelectionOutAndBackIn() throws Exception {
    String text = open("<a>\n  <b/>\n</a>", null);
    int b = text.indexOf("<b/>");
    // The selection starts two characters before "<b/>" and spans 6, taking in the leading spaces;
    // the spaces stay outside the comment markers.
    assertEquals("<a>\n  <!--<b/>-->\n</a>", run(new ToggleCommentAction(), b - 2, 6));
    // With nothing selected, the line of the caret.
    assertEquals(text, run(new ToggleCommentAction(), b, 0));
  }

  @Test
  public void editsTellTheDirtyStateAsItChanges() throws Exception {
    String text = open("<a>\n  <b/>\n</a>", null);
    final List<Integer> fired = new ArrayList<Integer>();
    // Each property id the editor fires is recorded, so the test can count dirty-state
    // notifications exactly.
    editor.addPropertyListener((source, id) -> fired.add(id));
    run(new ToggleCommentAction(), text.indexOf("<b/>"), 0);
    assertEquals(List.of(IEditorPart.PROP_DIRTY), fired);
    assertTrue(editor.isDirty());
    // Back at the saved text, the editor is clean again.
    run(new ToggleCommentAction(), text.indexOf("<b/>"), 0);
    // One notification per change is expected, the second one on going back to clean, and none
    // besides.
    assertEquals(List.of(IEditorPart.PROP_DIRTY, IEditorPart.PROP_DIRTY), fired);
    assertFalse(editor.isDirty());
  }

  @Test
  public void withNoEditorTheCommandsAreDisabledAndDoNothing() throws Exception {
    List<String> labels = new ArrayList<String>();
    for (EditorActionBase delegate : new EditorActionBase[] {new EscapeSelectionAction(),
        new UnEscapeSelectionAction(), new IndentSelectionAction(), new PrettyPrintElementAction(),
        new InsertXIncludeAction(), new ImportEntitiesListAction(), new ToggleCommentAction()}) {
      Action action = new Action() {
      };
      // With a null editor the delegate must disable its action, and `run` must return without
      // touching any document.
      delegate.setActiveEditor(action, null);
      delegate.run(action);
      assertFalse(action.isEnabled());
      labels.add(action.getText());
    }
    // Each delegate sets its action's label even when no editor is active, listed in the same
    // order as the array above.
    assertEquals(List.of("Escape selection", "Unescape selection", "Indent selection", "Pretty-print element",
        "Insert XInclude", "Import entities list", "Toggle comment"), labels);
  }
}
