/*
 * Exercises OpenDITAMapAction, the DITA Maps Manager page, the key space of KeysContextEditor and
 * RootMapDialog in a HostWorkbench shell, over maps written to a temporary folder. setUp writes
 * main.ditamap, the common map it references, and other.ditamap, which tests choose as root map
 * through the keys.context option. Tests change state by opening a map, setting options, rewriting
 * a map file or saving through XMLTextEditor. They then read the keys with keys() to see when the
 * gathered keys are kept and when they are read again. The options object from freshOptions is
 * kept so properties can be set between steps.
 */
package com.valtevik.editor.editors.author.dita;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.combo;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.findAll;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static com.valtevik.editor.SwtTestSupport.select;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.actions.ditamap.OpenDITAMapAction;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;
import com.valtevik.editor.editors.xml.XMLTextEditor;
import com.valtevik.editor.example.HostWorkbench;
import com.valtevik.editor.example.HostWorkspace;
import com.valtevik.editor.view.DITAMapsManagerView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.udc.UsageStatistics;

/**
 * Open DITA map, the DITA Maps Manager, the author page's key space and its root map, as a user
 * works them in the workbench the example host stands in for.
 */
public class DitaMapsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * The options.
   */
  private Options options;
  /**
   * The window of the workbench.
   */
  private Shell shell;
  /**
   * The workbench.
   */
  private HostWorkbench workbench;
  /**
   * The map opened in the manager.
   */
  private File main;
  /**
   * The map chosen as root map.
   */
  private File other;

  @Before
  public void setUp() throws Exception {
    options = freshOptions();
    shell = new Shell(display());
    shell.setLayout(new FillLayout());
    workbench = new HostWorkbench(shell, new Composite(shell, SWT.NONE));
    shell.setSize(500, 400);
    shell.open();
    // product is defined here with a.dita and again in the common map with b.dita. support exists
    // only in the common map.
    main = map("main.ditamap", "<title>Guide</title><keydef keys='product' href='a.dita'/>"
        + "<mapref href='sub/common.ditamap' format='ditamap'/><topichead navtitle='Tasks'><topicref href='t.dita'/></topichead>");
    map("sub/common.ditamap", "<keydef keys='product' href='b.dita'/><keydef keys='support' href='s.dita'/>");
    other = map("other.ditamap", "<keydef keys='legacy' href='l.dita'/>");
  }

  @After
  public void tearDown() {
    shell.dispose();
    pump();
  }

  /**
   * @param path A path in the folder.
   * @param body The content of the map.
   * @return The map.
   */
  private File map(String path, String body) throws Exception {
    File file = new File(folder.getRoot(), path);
    file.getParentFile().mkdirs();
    // Wraps the body in an XML declaration and a map element. Writing the same path again replaces
    // the map on disk, which tests use to change a map midway.
    Files.write(file.toPath(), ("<?xml version='1.0'?>\n<map>" + body + "</map>").getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Runs Open DITA map on a file, as the navigator runs it on its selection.
   *
   * @param file The file.
   */
  private void openDitaMap(File file) {
    OpenDITAMapAction action = new OpenDITAMapAction();
    // The action takes its file from the selection, so the selection is set before run.
    action.selectionChanged(null, new StructuredSelection(HostWorkspace.file(file, folder.getRoot())));
    action.run(null);
  }

  /**
   * @return The page of the open manager.
   */
  private DitaMapEditorPage managerPage() {
    // Call only after a map was opened, since the manager view is looked up in the active page.
    return ((DITAMapsManagerView) EditorPlugin.getActiveWorkbenchWindow().getActivePage()
        .findView(DITAMapsManagerView.getViewID())).getDitaMapEditorPage();
  }

  /**
   * @param keysContext A key space.
   * @return Its keys.
   */
  private List<Object> keys(KeysContextEditor keysContext) throws Exception {
    // The list keeps the map's key order, so assertions check order as well as content.
    return Arrays.asList(keysContext.getKeys(folder.getRoot().toURI().toURL()).keySet().toArray());
  }

  @Test
  public void openDitaMapShowsTheMapTreeInTheManager() throws Exception {
    openDitaMap(main);
    TreeItem root = findAll(shell, Tree.class).get(0).getItem(0);
    assertEquals("Guide", root.getText());
    // A keydef shows as its href followed by the key in brackets.
    assertEquals("a.dita [product]", root.getItem(0).getText());
    assertEquals("sub/common.ditamap", root.getItem(1).getText());
    // The topichead is the third child; its topicref sits under it.
    assertEquals("t.dita", root.getItem(2).getItem(0).getText());
    assertEquals(main.toURI().toURL(), managerPage().getEditorLocation());
  }

  @Test
  public void openDitaMapLogsItsUsageEventOnlyWhenTheOptionTurnsItOn() {
    final List<Object> events = new ArrayList<Object>();
    // Collects every message logged to the UsageStatistics logger.
    Logger.getLogger(UsageStatistics.class.getName()).addAppender(new AppenderSkeleton() {
      @Override
      protected void append(LoggingEvent event) {
        events.add(event.getMessage());
      }

      @Override
      public boolean requiresLayout() {
        return false;
      }

      @Override
      public void close() {
      }
    });
    openDitaMap(main);
    assertTrue(events.isEmpty());
    options.setBooleanProperty("usage.statistics.enabled", true);
    openDitaMap(main);
    // With the option off nothing is logged; once it is on, a single open logs exactly one event.
    assertEquals(Arrays.asList("Usage event: COMMAND_CALL/MENU/Open_DITA_Maps"), events);
  }

  @Test
  public void theKeysComeFromTheKeysContextMapElseFromTheManagerMap() throws Exception {
    KeysContextEditor keysContext = new KeysContextEditor();
    final int[] changes = new int[1];
    keysContext.addKeysContextListener(() -> changes[0]++);
    assertTrue(keys(keysContext).isEmpty());
    openDitaMap(main);
    keysContext.setMapEditorPage(managerPage());
    // Setting the manager page counts as one change of the key space.
    assertEquals(1, changes[0]);
    assertEquals(Arrays.asList("product", "support"), keys(keysContext));
    // product resolves to main's a.dita, not the common map's b.dita, so the first definition
    // wins.
    assertEquals(new URL(main.toURI().toURL(), "a.dita"),
        keysContext.getKeys(null).get("product").getTarget());
    // Setting keys.context switches the key space to other.ditamap, tells the listener and
    // replaces the keys.
    options.setStringProperty("keys.context", other.toURI().toURL().toString());
    assertEquals(2, changes[0]);
    assertEquals(Arrays.asList("legacy"), keys(keysContext));
    assertEquals(other.toURI().toURL(), keysContext.getContextDITAMapURL());
    // This value falls back to the manager's map.
    options.setStringProperty("keys.context", "http://Default");
    assertEquals(Arrays.asList("product", "support"), keys(keysContext));
  }

  @Test
  public void rootMapDialogKeepsTheChosenMapInKeysContext() throws Exception {
    openDitaMap(main);
    final String mainURL = main.toURI().toURL().toString();
    final int[] code = new int[1];
    whileOpen("Root map", s -> {
      select(combo(s, mainURL), mainURL);
      click(button(s, "OK"));
    }, () -> code[0] = new RootMapDialog(shell, managerPage(), false).open());
    // Choosing the main URL returns OK_ID and stores that URL in keys.context.
    assertEquals(IDialogConstants.OK_ID, code[0]);
    assertEquals(mainURL, options.getStringProperty("keys.context"));
    whileOpen("Root map", s -> {
      select(combo(s, mainURL), "<The map open in the DITA Maps Manager>");
      click(button(s, "OK"));
    }, () -> new RootMapDialog(shell, managerPage(), true).open());
    assertEquals("http://Default", options.getStringProperty("keys.context"));
  }

  @Test
  public void theGatheredKeysAreDroppedWhenAMapIsSavedOrTheProfilingConditionsChange() throws Exception {
    KeysContextEditor keysContext = new KeysContextEditor();
    // The save hooks are registered once the workbench has a window.
    pump();
    options.setStringProperty("keys.context", other.toURI().toURL().toString());
    assertEquals(Arrays.asList("legacy"), keys(keysContext));
    // The file changes on disk, but the gathered keys stay until something drops them.
    map("other.ditamap", "<keydef keys='legacy' href='l.dita'/><keydef keys='late' href='x.dita'/>");
    XMLTextEditor topic = editor(map("topic.dita", ""));
    topic.doSave(null);
    assertEquals("a saved topic keeps them", Arrays.asList("legacy"), keys(keysContext));
    // Any change of the conditions list drops the keys, so the next read sees late.
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[0]);
    assertEquals(Arrays.asList("legacy", "late"), keys(keysContext));
    XMLTextEditor mapEditor = editor(other);
    mapEditor.getDocument().set("<map><keydef keys='saved' href='s.dita'/></map>");
    // Saving the root map itself reads it again, giving only saved.
    mapEditor.doSave(null);
    assertEquals(Arrays.asList("saved"), keys(keysContext));
  }

  @Test
  public void theManagerMapSavedInAnEditorIsReadAgainWithItsKeys() throws Exception {
    KeysContextEditor keysContext = new KeysContextEditor();
    openDitaMap(main);
    keysContext.setMapEditorPage(managerPage());
    // The page and the key space put their save hooks once the workbench has a window.
    pump();
    assertEquals(Arrays.asList("product", "support"), keys(keysContext));
    XMLTextEditor mapEditor = editor(main);
    String text = mapEditor.getDocument().get();
    // Adds a keydef just before the closing tag of the text read from the editor.
    mapEditor.getDocument().set(text.replace("</map>", "<keydef keys='newt' href='n.dita'/></map>"));
    mapEditor.doSave(null);
    assertEquals(Arrays.asList("product", "support", "newt"), keys(keysContext));
    // The new keydef also appears in the manager tree, as the fourth child of the root.
    assertEquals("n.dita [newt]", findAll(shell, Tree.class).get(0).getItem(0).getItem(3).getText());
  }

  /**
   * Opens a file in the XML editor, as the workbench opens an editor and tells the part
   * listeners.
   *
   * @param file The file.
   * @return The editor.
   */
  private XMLTextEditor editor(File file) {
    XMLTextEditor editor = new XMLTextEditor();
    editor.init(null, HostWorkspace.input(HostWorkspace.file(file, folder.getRoot())));
    editor.createPartControl(new Composite(shell, SWT.NONE));
    // Telling the workbench is what lets the save hooks see this editor.
    workbench.partOpened(editor);
    return editor;
  }

  @Test
  public void aProfilingChangeKeepsTheManagerKeysWhenAMapCannotBeRead() throws Exception {
    KeysContextEditor keysContext = new KeysContextEditor();
    openDitaMap(main);
    keysContext.setMapEditorPage(managerPage());
    // Removes the referenced map so that reading main.ditamap again cannot reach it.
    assertTrue(new File(folder.getRoot(), "sub/common.ditamap").delete());
    options.setObjectArrayProperty("profiling.conditions.set.list", new ProfileConditionInfoPO[0]);
    // After the conditions change, the keys of the common map are still there, so the previous set
    // is kept.
    assertEquals(Arrays.asList("product", "support"), keys(keysContext));
    map("main.ditamap", "<keydef keys='renamed' href='a.dita'/>");
    options.setObjectArrayProperty("profiling.conditions.set.list", new ProfileConditionInfoPO[0]);
    // Once main.ditamap has been rewritten, setting the same property again reads the new keys.
    assertEquals(Arrays.asList("renamed"), keys(keysContext));
  }
}
