/*
 * Drives the DITA dialogs and clipboard operations of DitaMapAuthorEditor against a few files
 * written into a temporary folder, and checks what each one hands back or passes to the insert
 * listener. setUp builds a workbench shell, the editor, a map that references a second map, and
 * one topic. Each test then opens a dialog through the editor inside whileOpen, works its widgets
 * from the driver lambda and asserts on the result afterwards. The shared listener appends to
 * inserted in call order, so tests compare the whole list after one or more dialogs. Results are
 * caught in one-element arrays or lists because the lambdas can only capture effectively final
 * locals.
 */
package com.valtevik.editor.editors.author.dita;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.findAll;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.SwtTestSupport.ShellDriver;
import com.valtevik.editor.editors.author.clipboard.ClipboardSupport;
import com.valtevik.editor.example.HostWorkbench;
import com.valtevik.editor.view.DITAMapsManagerView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.AuthorEditorComponent;
import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.dialogs.choice.ElementsChoice;
import ro.dalvetec.ecss.dita.dialogs.enumeration.LinkEnumerationInfo;
import ro.dalvetec.ecss.dita.dialogs.proposal.CompletionProposalInfo;
import ro.dalvetec.ecss.dita.dialogs.reference.LinkOptions;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.filter.FilterOptions;
import ro.dalvetec.ecss.dita.reference.ReferenceType;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.AuthorAccessImpl;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The DITA dialogs of the author page, as the author page opens them through
 * {@link DitaMapAuthorEditor} and a user works them.
 */
public class DitaAuthorDialogsTest {
  /**
   * JUnit makes a new folder before each test and deletes it afterwards, so every test starts from
   * the files that setUp writes.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * The window of the workbench.
   */
  private Shell shell;
  /**
   * The DITA support of the author page.
   */
  private DitaMapAuthorEditor editor;
  /**
   * The references handed to the insert listener, as <code>attribute=value</code>.
   */
  private final List<String> inserted = new ArrayList<String>();
  /**
   * Records the inserted references.
   */
  private final ReferenceInsertListener listener = (attribute, reference) -> inserted.add(attribute + "=" + reference);
  /**
   * The map.
   */
  private URL map;
  /**
   * A topic.
   */
  private URL intro;

  @Before
  public void setUp() throws Exception {
    freshOptions();
    shell = new Shell(display());
    shell.setLayout(new FillLayout());
    // Only the construction of the host workbench matters here; the instance is not kept.
    new HostWorkbench(shell, new Composite(shell, SWT.NONE));
    shell.setSize(500, 400);
    shell.open();
    editor = new DitaMapAuthorEditor();
    // The map defines the key intro itself and takes usage only from more.ditamap. It also has a
    // titled topicref and a keyref, which the link dialog lists as separate rows.
    map = file("guide.ditamap", "<map><keydef keys='intro' href='topics/intro.dita'/>"
        + "<topicref href='topics/intro.dita' navtitle='Introduction'/><topicref keyref='usage'/>"
        + "<mapref href='more.ditamap'/></map>");
    // This second definition of intro is expected to lose to guide.ditamap's. topics/usage.dita is
    // never written, so only its URL is used.
    file("more.ditamap", "<map><keydef keys='intro' href='other.dita'/><keydef keys='usage' href='topics/usage.dita'/></map>");
    // The nested concept gives a second topic id. The conref dialog lists ids as intro,
    // intro/welcome, more and more/tip, so a nested topic stands alone and its child is named
    // under it.
    intro = file("topics/intro.dita", "<concept id='intro'><title>Intro</title><conbody><p id='welcome'>Welcome</p>"
        + "<concept id='more'><title>More</title><conbody><note id='tip'>Press F1</note></conbody></concept>"
        + "</conbody></concept>");
  }

  @After
  public void tearDown() {
    shell.dispose();
    pump();
  }

  /**
   * @param path A path in the folder.
   * @param content The content of the file.
   * @return The file's URL.
   */
  private URL file(String path, String content) throws Exception {
    File file = new File(folder.getRoot(), path);
    // Creates a missing parent folder such as topics/ so paths with a directory can be written.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    // The returned URL is the one that the expected conref and href strings are built from.
    return file.toURI().toURL();
  }

  /**
   * @param shell A dialog.
   * @return The texts of its table's rows.
   */
  private static List<String> rows(Shell shell) {
    List<String> rows = new ArrayList<String>();
    // Reads only the first table of the dialog; getText gives each row's first column.
    for (TableItem item : findAll(shell, Table.class).get(0).getItems()) {
      rows.add(item.getText());
    }
    return rows;
  }

  /**
   * Checks rows of a dialog's table and presses OK.
   *
   * @param shell A dialog.
   * @param indexes The rows to check.
   */
  private static void checkAndOk(Shell shell, int... indexes) {
    for (int index : indexes) {
      // Rows are checked programmatically with 0-based indexes before OK is pressed.
      findAll(shell, Table.class).get(0).getItem(index).setChecked(true);
    }
    click(button(shell, "OK"));
  }

  /**
   * Opens a reference dialog of the author page.
   *
   * @param title The dialog's title.
   * @param driver Works the dialog.
   * @param insert <code>true</code> for a content reference, <code>false</code> for a web or topic
   *        reference.
   */
  private void referenceDialog(String title, ShellDriver driver, boolean insert) {
    // insert selects both the reference type and the flag passed to the dialog. The checked
    // AuthorOperationException is rethrown unchecked because the lambda cannot throw it.
    whileOpen(title, driver, () -> {
      try {
        editor.showReferenceDialog(insert ? ReferenceType.CONTENT_REFERENCE : ReferenceType.TOPIC_REFERENCE, shell,
            insert, null, null, false, listener);
      } catch (AuthorOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  @Test
  public void contentReferenceDialogInsertsTheChosenElementAndReopensOnTheLastFile() {
    // Selecting intro/welcome makes the listener receive conref=<topic URL>#intro/welcome. The
    // second opening shows the topic's URL again, and Cancel adds nothing, so the list keeps size
    // 1.
    referenceDialog("Insert reference (conref)", s -> {
      findAll(s, Combo.class).get(0).setText(intro.toString());
      // Qualified because java.util.List is imported.
      org.eclipse.swt.widgets.List targets = findAll(s, org.eclipse.swt.widgets.List.class).get(0);
      assertEquals(Arrays.asList("intro (concept)", "intro/welcome (p)", "more (concept)", "more/tip (note)"),
          Arrays.asList(targets.getItems()));
      targets.select(1);
      click(button(s, "OK"));
    }, true);
    assertEquals(Arrays.asList("conref=" + intro + "#intro/welcome"), inserted);
    referenceDialog("Insert reference (conref)", s -> {
      assertEquals(intro.toString(), findAll(s, Combo.class).get(0).getText());
      click(button(s, "Cancel"));
    }, true);
    assertEquals(1, inserted.size());
  }

  @Test
  public void webReferenceDialogInsertsAnHrefAndRemembersTheLastAddressEvenAfterCancel() {
    // OK inserts a.html. The second opening shows a.html, is changed to b.html and cancelled, and
    // the third still shows b.html. So the address is remembered even on Cancel, but only the OK
    // call reaches the listener.
    referenceDialog("Insert reference (href)", s -> {
      findAll(s, Combo.class).get(0).setText("https://example.com/a.html");
      click(button(s, "OK"));
    }, false);
    referenceDialog("Insert reference (href)", s -> {
      assertEquals("https://example.com/a.html", findAll(s, Combo.class).get(0).getText());
      findAll(s, Combo.class).get(0).setText("https://example.com/b.html");
      click(button(s, "Cancel"));
    }, false);
    referenceDialog("Insert reference (href)", s -> {
      assertEquals("https://example.com/b.html", findAll(s, Combo.class).get(0).getText());
      click(button(s, "Cancel"));
    }, false);
    assertEquals(Arrays.asList("href=https://example.com/a.html"), inserted);
  }

  @Test
  public void proposalAndLinkEnumerationDialogsChooseAmongTheProposalsAtTheCaret() {
    // Proposals exist only at offset 7; any other offset gets an empty list.
    ContentCompletionHandler completion = offset -> offset == 7 ? Arrays.asList("xref", "link", "linklist")
        : Arrays.<String>asList();
    final CompletionProposalInfo[] proposal = new CompletionProposalInfo[1];
    whileOpen("Choose a proposal", s -> {
      assertEquals(Arrays.asList("xref", "link", "linklist"), rows(s));
      // Row 1 starts selected because the initial proposal passed in is link.
      assertEquals(1, findAll(s, Table.class).get(0).getSelectionIndex());
      findAll(s, Table.class).get(0).setSelection(2);
      click(button(s, "OK"));
    }, () -> proposal[0] = editor.chooseCompletionProposal(completion, null, 7, shell, new CompletionProposalInfo("link")));
    assertEquals("linklist", proposal[0].getProposal());
    whileOpen("Choose a proposal", s -> click(button(s, "Cancel")),
        () -> proposal[0] = editor.chooseCompletionProposal(completion, null, 7, shell, null));
    assertNull(proposal[0]);

    final LinkEnumerationInfo[] links = new LinkEnumerationInfo[1];
    whileOpen("Choose the links", s -> {
      // Row 0 is pre-checked because the initial enumeration holds xref. Checking row 2 as well
      // yields xref and linklist in row order.
      assertTrue(findAll(s, Table.class).get(0).getItem(0).getChecked());
      checkAndOk(s, 2);
    }, () -> links[0] = editor.chooseLinkEnumeration(completion, null, 7, shell,
        new LinkEnumerationInfo(Arrays.asList("xref"))));
    assertEquals(Arrays.asList("xref", "linklist"), links[0].getLinks());
  }

  @Test
  public void filterOptionsDialogHandsBackTheTypedTextOrNothing() {
    final FilterOptions[] filter = new FilterOptions[1];
    // The dialog title follows the boolean argument: true gives "Filter the links", false gives
    // "Filter the references". The given text starts in the field, OK returns what was typed, and
    // Cancel returns null.
    whileOpen("Filter the links", s -> {
      Text text = findAll(s, Text.class).get(0);
      assertEquals("inst", text.getText());
      text.setText("install");
      click(button(s, "OK"));
    }, () -> filter[0] = editor.chooseFilterOptions("inst", true, shell));
    assertEquals("install", filter[0].getSearchText());
    whileOpen("Filter the references", s -> click(button(s, "Cancel")),
        () -> filter[0] = editor.chooseFilterOptions("", false, shell));
    assertNull(filter[0]);
  }

  @Test
  public void referenceSearchDialogFillsTheFoundTargetInTheLinkOptions() throws Exception {
    // Supplies web pages to the search besides the map's topics.
    final List<URL> webPages = Arrays.asList(new URL("https://example.com/press-f1.html"),
        new URL("https://example.com/other.html"));
    LinkOptions options = new LinkOptions();
    whileOpen("Find a topic", s -> {
      // Searching "PRESS" is expected to list the topic, whose note reads "Press F1", and
      // press-f1.html, but not other.html.
      findAll(s, Text.class).get(0).setText("PRESS");
      org.eclipse.swt.widgets.List results = findAll(s, org.eclipse.swt.widgets.List.class).get(0);
      assertEquals(Arrays.asList(intro.toString(), webPages.get(0).toString()), Arrays.asList(results.getItems()));
      results.select(0);
      click(button(s, "OK"));
    }, () -> editor.showReferenceSearchDialog(map, null, null, 0, shell, options, "Find a topic",
        () -> webPages, "welcome", true));
    // Choosing the first result writes its URL into the passed LinkOptions as the target.
    assertEquals(intro, options.getTarget());
  }

  @Test
  public void linkAndChunkDialogsInsertAReferenceToATopicOfTheManagersMap() throws Exception {
    // With no map open in the manager, the table is empty and a label says so.
    whileOpen("Insert a link to a topic of the map", s -> {
      assertTrue(rows(s).isEmpty());
      assertEquals("No map is open in the DITA Maps Manager.", findAll(s, Label.class).get(0).getText());
      click(button(s, "OK"));
    }, () -> insertLinkOrChunk(true));
    DITAMapsManagerView.openAndBringToFront(map);
    whileOpen("Insert a link to a topic of the map", s -> {
      // One row per map entry: the keydef shows its href, the titled topicref shows navtitle
      // (href), and the keyref shows its key.
      assertEquals(Arrays.asList("topics/intro.dita", "Introduction (topics/intro.dita)", "usage"), rows(s));
      findAll(s, Table.class).get(0).setSelection(1);
      click(button(s, "OK"));
    }, () -> insertLinkOrChunk(true));
    whileOpen("Insert a link to a topic of the map", s -> {
      findAll(s, Table.class).get(0).setSelection(2);
      click(button(s, "OK"));
    }, () -> insertLinkOrChunk(true));
    whileOpen("Insert the content of a topic of the map", s -> {
      findAll(s, Table.class).get(0).setSelection(1);
      click(button(s, "OK"));
    }, () -> insertLinkOrChunk(false));
    // Row 1 gives href=<topic URL>, row 2 gives keyref=usage, and a chunk of row 1 gives a conref
    // to the topic's root id, #intro.
    assertEquals(Arrays.asList("href=" + intro, "keyref=usage", "conref=" + intro + "#intro"), inserted);
  }

  @Test
  public void aChunkOfAHrefThatNamesItsTopicKeepsItsFragmentOnce() throws Exception {
    // The href already names the nested topic more, so the expected conref ends in #more once
    // rather than adding the root id.
    DITAMapsManagerView.openAndBringToFront(file("chunks.ditamap", "<map><topicref href='topics/intro.dita#more'/></map>"));
    whileOpen("Insert the content of a topic of the map", s -> {
      findAll(s, Table.class).get(0).setSelection(0);
      click(button(s, "OK"));
    }, () -> insertLinkOrChunk(false));
    assertEquals(Arrays.asList("conref=" + intro + "#more"), inserted);
  }

  /**
   * @param forLink <code>true</code> for a link, <code>false</code> for a chunk.
   */
  private void insertLinkOrChunk(boolean forLink) {
    try {
      // Wraps the checked exception for the same reason as referenceDialog.
      editor.insertLinkOrChunk(null, null, 0, shell, forLink, false, listener);
    } catch (AuthorOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void elementsAndKeysDialogsHandBackTheCheckedOnes() throws Exception {
    Document topic = DitaMapSupport.readMap(intro);
    List<AuthorElement> elements = Arrays.<AuthorElement>asList(new AuthorDomNode(topic.getDocumentElement()),
        new AuthorDomNode(topic.getElementsByTagName("title").item(0)), new AuthorDomNode(topic.getElementsByTagName("p").item(0)));
    final ElementsChoice[] elementsChoice = new ElementsChoice[1];
    whileOpen("Choose the elements to reuse", s -> {
      // Rows read "name (id)" when the element has an id and just the name otherwise.
      assertEquals(Arrays.asList("concept (intro)", "title", "p (welcome)"), rows(s));
      checkAndOk(s, 2);
    }, () -> elementsChoice[0] = editor.chooseElements(elements, false, shell));
    // Only the checked p comes back.
    assertEquals(Arrays.asList(elements.get(2)), elementsChoice[0].getElements());

    final List<Object> keys = new ArrayList<Object>();
    // more.ditamap sits beside guide.ditamap, so resolving usage's href against either gives the
    // same URL.
    final URL usage = new URL(map, "topics/usage.dita");
    whileOpen("Choose keys", s -> {
      // The first definition of a key wins, those of the referenced map come after the map's.
      assertEquals(Arrays.asList("intro - " + intro, "usage - " + usage), rows(s));
      checkAndOk(s, 1);
    }, () -> keys.add(editor.chooseKeys(map, shell).getKeys()));
    whileOpen("Choose keys", s -> click(button(s, "Cancel")), () -> keys.add(editor.chooseKeys(map, shell)));
    // OK returns the checked key, usage, and Cancel returns null.
    assertEquals(Arrays.asList(Arrays.asList("usage"), null), keys);
  }

  @Test
  public void copyInAMapPastesTheSelectedNodeIntoTheSelectedNodeElseTheNodeAtTheCaret() throws Exception {
    Document document = DitaMapSupport.readMap(map);
    Element first = (Element) document.getElementsByTagName("topicref").item(0);
    AuthorClipboardObject copy = editor.createClipboardObject(
        new AuthorAccessImpl(new AuthorEditorComponent(new AuthorDomNode(document), new AuthorDomNode(first), 0)));
    // The fragment is the selected first topicref, serialized with double quotes.
    assertEquals("<topicref href=\"topics/intro.dita\" navtitle=\"Introduction\"/>", copy.getFragment());
    ClipboardSupport.setContents(copy);
    Element usage = (Element) document.getElementsByTagName("topicref").item(1);
    editor.pasteIntoSelectedNode(
        new AuthorAccessImpl(new AuthorEditorComponent(new AuthorDomNode(document), new AuthorDomNode(usage), 0)));
    // With a selected node, the copied topicref becomes the first child of that node.
    assertEquals("topics/intro.dita", ((Element) usage.getFirstChild()).getAttribute("href"));
    // No selected node: offset 1 is inside the map element, before its first child.
    editor.pasteIntoSelectedNode(new AuthorAccessImpl(new AuthorEditorComponent(new AuthorDomNode(document), null, 1)));
    // Two original topicrefs, one pasted inside usage and one pasted into the map make 4.
    assertEquals(4, document.getElementsByTagName("topicref").getLength());
    assertEquals("topics/intro.dita", ((Element) document.getDocumentElement().getLastChild()).getAttribute("href"));
  }

  @Test
  public void pasteWritesRelativeReferencesAgainAgainstTheTargetFile() throws Exception {
    Document topic = DitaMapSupport.readMap(intro);
    // The fragment comes from topics/intro.dita. It holds a relative href, an absolute one, and a
    // conref to the same file.
    ClipboardSupport.setContents(new AuthorClipboardObject(
        "<xref href='usage.dita#usage/help'/><xref href='https://example.com/'/><p conref='#intro/welcome'/>", intro));
    // body is the map's root element, at the folder root, one level above the topic.
    Element body = (Element) DitaMapSupport.readMap(map).getDocumentElement();
    editor.pasteIntoSelectedNode(new AuthorAccessImpl(new AuthorEditorComponent(
        new AuthorDomNode(body.getOwnerDocument()), new AuthorDomNode(body), 0)));
    Element xref = (Element) body.getElementsByTagName("xref").item(0);
    // usage.dita, relative to topics/, becomes topics/usage.dita relative to the map. The absolute
    // address stays as it is, and the same-file conref gains the topic's path.
    assertEquals("topics/usage.dita#usage/help", xref.getAttribute("href"));
    assertEquals("https://example.com/", ((Element) body.getElementsByTagName("xref").item(1)).getAttribute("href"));
    assertEquals("topics/intro.dita#intro/welcome", ((Element) body.getElementsByTagName("p").item(0)).getAttribute("conref"));
    // Reads the topic parsed before the paste and expects it to still have one p.
    assertEquals("the topic is not changed", 1, topic.getElementsByTagName("p").getLength());
  }

  @Test
  public void resourceChooserHandsBackAURLOnlyOnceTheFieldHoldsOne() {
    final List<URL> resources = new ArrayList<URL>();
    whileOpen("Choose the resource", s -> {
      Text field = findAll(s, Text.class).get(0);
      field.setText("topics/intro.dita");
      // A relative path keeps OK disabled; the full URL then enables it.
      assertFalse(button(s, "OK").isEnabled());
      field.setText(intro.toString());
      click(button(s, "OK"));
    }, () -> resources.add(editor.chooseResourceURL(null)));
    whileOpen("Choose the resource", s -> click(button(s, "Cancel")), () -> resources.add(editor.chooseResourceURL(null)));
    // OK returns the URL; Cancel returns null.
    assertEquals(Arrays.asList(intro, null), resources);
  }

  @Test
  public void aWebExtensionProposesItsAddressesAndForcesAnHref() throws Exception {
    final URL page = new URL("https://example.com/page.html");
    whileOpen("Insert reference (href)", s -> {
      Combo combo = findAll(s, Combo.class).get(0);
      // The supplier passed as the fourth argument fills the combo with its address.
      assertEquals(Arrays.asList(page.toString()), Arrays.asList(combo.getItems()));
      combo.setText(combo.getItem(0));
      // With a web address chosen, the target list stays empty.
      assertEquals(0, findAll(s, org.eclipse.swt.widgets.List.class).get(0).getItemCount());
      click(button(s, "OK"));
    }, () -> {
      try {
        editor.showReferenceDialog(ReferenceType.CONTENT_REFERENCE, shell, true, () -> Arrays.asList(page), null,
            false, listener);
      } catch (AuthorOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    // An href is inserted even though a content reference was asked for.
    assertEquals(Arrays.asList("href=" + page), inserted);
  }

  @Test
  public void keyNotFoundNamesTheMapAndRefreshesTheReferencesOnceTheRootMapIsChanged() throws Exception {
    DITAMapsManagerView.openAndBringToFront(map);
    // A page with no document and no selected node; its refresh count is checked at the end.
    AuthorEditorComponent page = new AuthorEditorComponent(null, null, 0);
    final String[] message = new String[1];
    whileOpen("Key not resolved", s -> {
      message[0] = findAll(s, Label.class).get(0).getText();
      click(button(s, "Close"));
    }, () -> editor.handleKeyNotFound(new AuthorAccessImpl(page), "missing"));
    // The message names the manager's map by file name.
    assertEquals("The key \"missing\" is not defined. The keys were gathered from the DITA map \"guide.ditamap\".",
        message[0]);
    whileOpen("Key not resolved", s -> {
      // Change root map opens the Root map dialog inside the first dialog. Confirming it is
      // expected to refresh the page's references once.
      whileOpen("Root map", r -> click(button(r, "OK")), () -> click(button(s, "Change root map")));
    }, () -> editor.handleKeyNotFound(new AuthorAccessImpl(page), "missing"));
    assertEquals(1, page.getReferencesRefreshCount());
  }
}
