/*
 * Tests the Ctrl+1 quick fixes of an XSLT stylesheet's errors. Each test writes the stylesheet to
 * a temporary file, opens it in an editor in a shell, and lets validation put static error markers
 * on it. proposalsAt asks QuickFixProcessor for proposals at a document offset through the
 * editor's source viewer. The tests check which fixes show and where, what applying one inserts,
 * and how duplicate and static errors are merged.
 */
package com.valtevik.editor.editors.xml.quickfix;

import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.editors.xml.AbstractXMLTextEditor;
import com.valtevik.editor.example.EditorHost;
import com.valtevik.editor.util.MarkerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.exml.validation.SourceReference;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFix;
import ro.dalvetec.quickfix.QuickFixType;

/**
 * The quick fixes of the errors of a stylesheet open in the XSLT editor, as Ctrl+1 computes them.
 */
public class QuickFixProcessorTest {
  /**
   * A stylesheet with an undeclared variable and a call of a missing template.
   */
  private static final String STYLESHEET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"3.0\">\n"
      + "  <xsl:output method=\"xml\" indent=\"yes\"/>\n"
      + "\n"
      + "  <xsl:template match=\"/\">\n"
      + "    <report>\n"
      + "      <title><xsl:value-of select=\"$heading\"/></title>\n"
      + "      <xsl:call-template name=\"footer\"/>\n"
      + "    </report>\n"
      + "  </xsl:template>\n"
      + "</xsl:stylesheet>\n";
  /**
   * The shell of the editor.
   */
  private Shell shell;
  /**
   * The editor.
   */
  private AbstractXMLTextEditor editor;

  @Before
  public void setUp() throws Exception {
    freshOptions();
    // The file gets its own temporary directory, which is passed to EditorHost.open together with
    // the file.
    File dir = Files.createTempDirectory("quickfix").toFile();
    File file = new File(dir, "style.xsl");
    Files.write(file.toPath(), STYLESHEET.getBytes("UTF-8"));
    file.deleteOnExit();
    dir.deleteOnExit();
    shell = new Shell(display());
    shell.setLayout(new FillLayout());
    editor = (AbstractXMLTextEditor) EditorHost.open(shell, file, dir);
    shell.setSize(600, 400);
    shell.open();
  }

  @After
  public void tearDown() {
    // The editor is disposed before its shell, then pending events are pumped so that nothing runs
    // after the test.
    editor.dispose();
    shell.dispose();
    pump();
  }

  @Test
  public void theChosenFixInsertsTheDeclarationAndTheErrorIsGone() throws Exception {
    // The stylesheet opens with two static errors: the undeclared $heading and the call of the
    // missing footer template.
    assertEquals(2, markers().length);
    // Adding 2 puts the caret on the "h" of $heading, inside the error's range.
    int heading = STYLESHEET.indexOf("$heading") + 2;
    ICompletionProposal[] proposals = proposalsAt(heading);
    assertEquals(Arrays.asList("Create local variable \"heading\"", "Create template parameter \"heading\"",
        "Create global variable \"heading\"", "Create global parameter \"heading\""), descriptions(proposals));
    // The proposal's extra info is the declaration it inserts, with an empty-string select.
    assertEquals("<xsl:variable name=\"heading\" select=\"''\"/>", proposals[2].getAdditionalProposalInfo());
    assertNotNull(proposals[2].getImage());

    proposals[2].apply(editor.getDocument());
    pump();

    // The global variable goes before xsl:output, indented by two spaces like the other top-level
    // elements.
    assertTrue(editor.getDocument().get().contains("\n  <xsl:variable name=\"heading\" select=\"''\"/>\n"
        + "  <xsl:output method=\"xml\" indent=\"yes\"/>\n"));
    // Only the footer error is left once validation has run again on the pumped change.
    assertEquals(1, markers().length);
    // The offset is found again in the edited document because the insertion moved $heading.
    assertEquals(0, proposalsAt(editor.getDocument().get().indexOf("$heading") + 2).length);
    assertEquals(Arrays.asList("Create template \"footer\""),
        descriptions(proposalsAt(editor.getDocument().get().indexOf("footer"))));
  }

  @Test
  public void theFixesAreThoseOfTheErrorUnderTheCaretNotJustPastIt() {
    // The error covers [start, end): start and end - 1 give the four fixes, while end and start -
    // 1 give none. For $heading, 8 characters long, the offsets start to start + 7 are covered.
    int start = STYLESHEET.indexOf("$heading");
    int end = start + "$heading".length();
    assertEquals(4, proposalsAt(start).length);
    assertEquals(4, proposalsAt(end - 1).length);
    assertEquals(0, proposalsAt(end).length);
    assertEquals(0, proposalsAt(start - 1).length);
  }

  @Test
  public void duplicateErrorsGiveOneSetOfFixesAndAStaticErrorIsPreferred() throws Exception {
    IFile file = editor.getEditedIFile();
    // The static markers are removed so that only the markers added below decide the proposals.
    MarkerUtil.deleteMarkers(file, MarkerUtil.getStaticErrorMarkerType());
    int start = STYLESHEET.indexOf("$heading");
    String validation = MarkerUtil.getValidationErrorMarkerType();
    // The first two errors share a message and a range, so only one of their fixes shows; the
    // third has a different message and its fix is kept.
    MarkerUtil.addMarker(file, validation, error(start, "Undeclared", "first"));
    MarkerUtil.addMarker(file, validation, error(start, "Undeclared", "second"));
    MarkerUtil.addMarker(file, validation, error(start, "Another error", "other"));
    // Annotations are rebuilt from the markers, which the processor reads through the source
    // viewer.
    editor.updateAnnotations();
    List<String> fixes = descriptions(proposalsAt(start));
    assertEquals(2, fixes.size());
    assertTrue(fixes.contains("other"));
    assertTrue(fixes.contains("first") || fixes.contains("second"));

    // A static error with the same message and range wins over the validation errors, so its fix
    // replaces theirs.
    MarkerUtil.addMarker(file, MarkerUtil.getStaticErrorMarkerType(), error(start, "Undeclared", "static"));
    editor.updateAnnotations();
    fixes = descriptions(proposalsAt(start));
    assertEquals(2, fixes.size());
    assertTrue(fixes.contains("other"));
    assertTrue(fixes.contains("static"));
  }

  /**
   * @param start The offset of <code>$heading</code>.
   * @param message The message of the error.
   * @param fix The description of its fix.
   * @return An error on <code>$heading</code> with one fix.
   */
  private XmlDocumentPositionedInfo error(int start, String message, String fix) {
    String systemID = editor.getEditorLocation().toString();
    List<QuickFix> fixes = new ArrayList<QuickFix>();
    // A single global-variable fix is built whose description is the given text, so the shown
    // proposal names the error it came from.
    fixes.add(new QuickFix(QuickFixType.GLOBAL_VARIABLE_QF, fix, systemID, () -> 0, "", ""));
    // The source reference spans $heading, the range that proposalsAt(start) falls inside.
    return new XmlDocumentPositionedInfo(message, systemID, 7, 1,
        new SourceReference(start, start + "$heading".length(), "$heading"), fixes);
  }

  /**
   * @return The static error markers of the edited file.
   * @throws Exception When they cannot be read.
   */
  private IMarker[] markers() throws Exception {
    // With includeSubtypes false and depth 0, only markers of exactly the static error type on the
    // file itself are returned.
    return editor.getEditedIFile().findMarkers(MarkerUtil.getStaticErrorMarkerType(), false, 0);
  }

  /**
   * @param offset The caret offset.
   * @return The proposals of the quick assist at the offset.
   */
  private ICompletionProposal[] proposalsAt(int offset) {
    return new QuickFixProcessor().computeQuickAssistProposals(
        new TextInvocationContext(editor.getSourceViewer(), offset, -1));
  }

  /**
   * @param proposals Proposals.
   * @return Their texts.
   */
  private static List<String> descriptions(ICompletionProposal[] proposals) {
    List<String> descriptions = new ArrayList<String>();
    for (ICompletionProposal proposal : proposals) {
      descriptions.add(proposal.getDisplayString());
    }
    return descriptions;
  }
}
