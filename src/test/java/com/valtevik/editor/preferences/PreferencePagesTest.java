/*
 * Tests the plug-in's preference pages in a dialog built from the plug-in host's preference
 * manager, opened without blocking so that the test can drive it. open closes any earlier dialog,
 * selects the page by its simple class name, opens it and returns its control. okAndReload presses
 * OK and reads the options again as a next run would, so each check after it sees only what the
 * page saved. Options are reset before each test, and the dialog and its parent shell are disposed
 * after it.
 */
package com.valtevik.editor.preferences;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.combo;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.findAll;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.pump;
import static com.valtevik.editor.SwtTestSupport.reloadOptions;
import static com.valtevik.editor.SwtTestSupport.select;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.example.PluginHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributesPresentingColorsPO;
import ro.dalvetec.exml.options.Options;

/**
 * The plug-in's preference pages, opened from plugin.xml in a preference dialog as the workbench
 * does: each loads the options, shows them and saves them on OK, so they persist to the next run.
 */
public class PreferencePagesTest {
  /**
   * The preference dialog, with its OK reachable.
   */
  private static class HostDialog extends PreferenceDialog {
    /**
     * Each dialog gets a new parent shell, which tearDown disposes with it.
     */
    HostDialog(PreferenceManager manager) {
      super(new Shell(display()), manager);
      // Without blocking, open returns at once and the test drives the dialog on the same thread.
      setBlockOnOpen(false);
    }

    void ok() {
      okPressed();
    }

    void show(String page) {
      showPage(PluginHost.findNode(getPreferenceManager(), page));
    }
  }

  /**
   * The open dialog.
   */
  private HostDialog dialog;
  /**
   * The options.
   */
  private Options options;

  @Before
  public void setUp() throws Exception {
    options = freshOptions();
  }

  @After
  public void tearDown() {
    // After okAndReload the field is null, and a dialog that has closed has no shell, so only a
    // dialog still open is closed here.
    if (dialog != null && dialog.getShell() != null) {
      Shell parent = dialog.getShell().getParent().getShell();
      dialog.close();
      parent.dispose();
    }
    pump();
  }

  /**
   * @param page The simple class name of a page.
   * @return The page's control, in an open dialog.
   */
  private Control open(String page) throws Exception {
    // Any dialog already open is closed first, so a test can open pages one after another.
    tearDown();
    PreferenceManager manager = PluginHost.createPreferenceManager();
    dialog = new HostDialog(manager);
    // The node is selected before open, so the dialog starts on that page.
    dialog.setSelectedNode(PluginHost.findNode(manager, page).getId());
    dialog.open();
    pump();
    return page().getControl();
  }

  private PreferencePage page() {
    return (PreferencePage) dialog.getSelectedPage();
  }

  /**
   * Presses OK and reads the options again, as the next run does.
   */
  private void okAndReload() throws Exception {
    dialog.ok();
    pump();
    // OK has closed the dialog, so the field is cleared and tearDown does not close it again.
    dialog = null;
    options = reloadOptions();
  }

  private static ProfileConditionInfoPO audience() {
    return new ProfileConditionInfoPO("audience", "Audience", true, new ProfileConditionValuePO[] {
        new ProfileConditionValuePO("novice", ""), new ProfileConditionValuePO("expert", "")}, "DITA*");
  }

  @Test
  public void everyRegisteredPageOpensOnAFreshProfileUnderItsComputedId() throws Exception {
    PreferenceManager manager = PluginHost.createPreferenceManager();
    int pages = 0;
    // PRE_ORDER visits every node, child pages included, and each one is opened in turn.
    for (Object element : manager.getElements(PreferenceManager.PRE_ORDER)) {
      IPreferenceNode node = (IPreferenceNode) element;
      String name = node.getPage().getClass().getSimpleName();
      // Each node's ID must equal the one computed from its page's simple class name.
      assertEquals(EditorPlugin.computePreferencesPageID(name), node.getId());
      Control control = open(name);
      assertNotNull(name, control);
      assertNull(name, page().getErrorMessage());
      assertTrue(name, page().isValid());
      pages++;
    }
    // Seven pages are registered.
    assertEquals(7, pages);
  }

  @Test
  public void authorPageSavesAndReloadsItsValues() throws Exception {
    Control page = open("AuthorEditorPreferencePage");
    // Fresh options show XML comments and full tags with attributes.
    assertTrue(button(page, "Show XML comments").getSelection());
    assertEquals("Full tags with attributes", combo(page, "No tags").getText());
    click(button(page, "Show XML comments"));
    // The format mode set elsewhere leaves the edits of the open page.
    options.setIntegerProperty("author.format.content", 1);
    // The checkbox keeps the page's edit even though the options changed under it.
    assertFalse(button(page, "Show XML comments").getSelection());
    select(combo(page, "No tags"), "No tags");
    // The first Text of the page is the image autoscale width limit, saved at 767.
    Text limit = findAll(page, Text.class).get(0);
    limit.setText("100");
    // 100 is below the minimum of 150, and "x" is not a number, so both make the page invalid
    // until 150 is typed.
    assertFalse("under the minimum of 150", page().isValid());
    limit.setText("x");
    assertFalse(page().isValid());
    limit.setText("150");
    assertTrue(page().isValid());
    // Formatting only the modified content disables the option to format as the text mode does.
    click(button(page, "Format only the modified content"));
    assertFalse(button(page, "Format as in the text mode").isEnabled());
    okAndReload();

    assertFalse(options.getBooleanProperty("author.show.comments"));
    assertEquals(1, options.getIntegerProperty("tagless.editor.tags.display.mode"));
    assertEquals(150, options.getIntegerProperty("author.image.width.autoscale.limit"));
    // The page saves its own format choice, so the 1 set while it was open is overwritten with 0.
    assertEquals(0, options.getIntegerProperty("author.format.content"));
    // The background color that was never touched is saved with its default value.
    assertEquals("#FFFFFF", options.getStringProperty("author.background-color"));

    page = open("AuthorEditorPreferencePage");
    assertFalse(button(page, "Show XML comments").getSelection());
    assertEquals("No tags", combo(page, "No tags").getText());
    assertEquals("150", findAll(page, Text.class).get(0).getText());
    assertTrue(button(page, "Format only the modified content").getSelection());
  }

  @Test
  public void conditionsPageRemovesAnAttributeFromTheTablesAndTheSets() throws Exception {
    // The set refers to platform, which is not a defined attribute; LinkedHashMap keeps the order
    // in which the table shows it.
    Map<String, String[]> shown = new LinkedHashMap<String, String[]>();
    shown.put("audience", new String[] {"expert"});
    shown.put("platform", new String[] {"linux"});
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {audience()});
    options.setObjectArrayProperty("profiling.conditions.set.list",
        new ProfileConditionsSetInfoPO[] {new ProfileConditionsSetInfoPO("Experts", "DITA*", shown)});
    Control page = open("AuthorConditionsPreferencePage");
    Table conditions = findAll(page, Table.class).get(0);
    assertEquals(1, conditions.getItemCount());
    // Column 3 lists an attribute's allowed values, joined by ", ".
    assertEquals("novice, expert", conditions.getItem(0).getText(3));
    assertEquals("audience=expert; platform=linux", findAll(page, Table.class).get(1).getItem(0).getText(2));

    conditions.select(0);
    // The Selection event is sent by hand so the page sees the selected row, as a click would let
    // it.
    conditions.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    click(findAll(page, Button.class).stream().filter(b -> b.getText().equals("Remove")).findFirst().get());
    okAndReload();

    assertEquals(0, options.getObjectArrayProperty("profiling.conditions.list").length);
    ProfileConditionsSetInfoPO set = (ProfileConditionsSetInfoPO) options.getObjectArrayProperty(
        "profiling.conditions.set.list")[0];
    // Removing audience also drops it from every set, leaving only platform in Experts.
    assertArrayEquals(new Object[] {"platform"}, set.getConditions().keySet().toArray());
  }

  @Test
  public void colorsPageStylesValuesAndRejectsADuplicateStyle() throws Exception {
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {audience()});
    // Only expert has a style, bold and not italic.
    options.setObjectArrayProperty("author.profiling.styles", new ProfilingAttributeStylePO[] {
        new ProfilingAttributeStylePO("DITA*", "audience", "expert", 0, 0, null, true, false)});
    final Control page = open("AuthorConditionsColorsPreferencePage");
    Tree tree = findAll(page, Tree.class).get(0);
    TreeItem defined = tree.getItem(0);
    // Under the defined attribute, each value has a row: expert, which is styled, comes before
    // novice, which has no style.
    assertEquals(2, defined.getItemCount());
    assertEquals("expert", defined.getItem(0).getText(2));
    assertEquals("novice", defined.getItem(1).getText(2));

    // Adding a style for "novice" takes the place of its empty style.
    whileOpen("Edit profiling style", shell -> {
      click(button(shell, "Italic"));
      pump();
      click(button(shell, "OK"));
    }, () -> click(button(page, "Add")));
    // The added italic style replaces novice's empty row, so the attribute still has two rows.
    assertEquals(2, tree.getItem(0).getItemCount());
    // A second style for the same value is refused with an error, and the dialog stays open.
    final boolean[] refused = new boolean[1];
    whileOpen("Edit profiling style", shell -> {
      click(button(shell, "Bold"));
      pump();
      whileOpen("Error", error -> {
        refused[0] = true;
        click(button(error, "OK"));
      }, () -> click(button(shell, "OK")));
      // Once the error is closed, the style dialog is still open and is cancelled, so the bold
      // style is not added.
      click(button(shell, "Cancel"));
    }, () -> click(button(page, "Add")));
    assertTrue(refused[0]);
    okAndReload();

    ProfilingAttributeStylePO[] styles = (ProfilingAttributeStylePO[]) options.getObjectArrayProperty(
        "author.profiling.styles", ProfilingAttributeStylePO.class);
    // The saved styles are expert's, still bold, and then novice's, italic and not bold.
    assertEquals(2, styles.length);
    assertTrue(styles[0].isBold());
    assertEquals("novice", styles[1].getAttributeValue());
    assertTrue(styles[1].isItalic());
    assertFalse(styles[1].isBold());
  }

  @Test
  public void colorsPageExampleIsDrawnInTheStyleForeground() throws Exception {
    options.setObjectArrayProperty("author.profiling.styles", new ProfilingAttributeStylePO[] {
        new ProfilingAttributeStylePO("DITA*", "audience", "expert", 0xFF0000, 0, null, false, false)});
    Tree tree = findAll(open("AuthorConditionsColorsPreferencePage"), Tree.class).get(0);
    Image image = new Image(display(), tree.getSize().x, tree.getSize().y);
    GC gc = new GC(image);
    // The tree is printed into an image of its own size so its pixels can be read.
    tree.print(gc);
    gc.dispose();
    ImageData data = image.getImageData();
    // The pixel data stays usable once the image is disposed.
    image.dispose();
    // No decoration and no background: only the example text can be red.
    int red = 0;
    for (int x = 0; x < data.width; x++) {
      for (int y = 0; y < data.height; y++) {
        RGB rgb = data.palette.getRGB(data.getPixel(x, y));
        // A pixel counts as red when red is above 180 and green and blue are both below 80; more
        // than 20 such pixels are needed.
        red += rgb.red > 180 && rgb.green < 80 && rgb.blue < 80 ? 1 : 0;
      }
    }
    assertTrue(red > 20);
  }

  @Test
  public void colorsPageAutomaticStylingAndClear() throws Exception {
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {audience()});
    open("AuthorConditionsPreferencePage");
    // The colors page is reached from the conditions page inside the same dialog, as a user moves
    // between pages.
    dialog.show("AuthorConditionsColorsPreferencePage");
    pump();
    Control page = page().getControl();
    // Automatic styling gives each of the two audience values a style, with a different background
    // for each.
    click(button(page, "Automatic styling"));
    okAndReload();
    ProfilingAttributeStylePO[] styles = (ProfilingAttributeStylePO[]) options.getObjectArrayProperty(
        "author.profiling.styles", ProfilingAttributeStylePO.class);
    assertEquals(2, styles.length);
    assertTrue(styles[0].getBackgroundColor() != styles[1].getBackgroundColor());

    page = open("AuthorConditionsColorsPreferencePage");
    Tree tree = findAll(page, Tree.class).get(0);
    // The first value of the first attribute is selected, and the Selection event lets the page
    // see it before Clear style is pressed.
    tree.setSelection(tree.getItem(0).getItem(0));
    tree.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    click(button(page, "Clear style"));
    okAndReload();
    // Clearing removes that value's style and leaves the other one.
    assertEquals(1, options.getObjectArrayProperty("author.profiling.styles").length);
  }

  @Test
  public void inlineAttributesPageSavesItsColorsAndFlag() throws Exception {
    Control page = open("AuthorConditionsInlineAttributesPreferencePage");
    // The names are shown by default, so the click turns the flag off.
    click(button(page, "Show the profiling attribute names"));
    okAndReload();
    assertFalse(options.getBooleanProperty("show.profiling.attribute.name"));
    ProfilingAttributesPresentingColorsPO colors = (ProfilingAttributesPresentingColorsPO) options
        .getObjectProperty("profiling.colors");
    // The colors left untouched are saved with their default values.
    assertEquals(ProfilingAttributesPresentingColorsPO.DEFAULT_PROFILING_SHOW_ATTRIBUTES_COLORS.getBackgroundColor(),
        colors.getBackgroundColor());
    assertEquals(ProfilingAttributesPresentingColorsPO.DEFAULT_PROFILING_SHOW_ATTRIBUTES_COLORS.getBorderColor(),
        colors.getBorderColor());
  }

  @Test
  public void xslFoXQueryPageSavesItsFlag() throws Exception {
    Control page = open("XSLTFOXQueryPreferencePage");
    // The box starts checked, so the click saves false.
    click(button(page, "Create the transformation temporary files"));
    okAndReload();
    assertFalse(options.getBooleanProperty("xslt.temp.files.in.temp.dir"));
  }

  @Test
  public void saxonPageAppliesTheConfigFileOnLoadAndSaves() throws Exception {
    Control page = open("XSLSaxon8OptionsPage");
    // With no configuration file, Recover reads Off and can be changed.
    assertEquals("Off", combo(page, "Recover").getText());
    assertTrue(combo(page, "Recover").isEnabled());
    // The config file is set in the options before the page opens again, so the page reads it when
    // it loads.
    options.setBooleanProperty("saxon.latest.use.config.file", true);
    options.setStringProperty("saxon.latest.config.file", "/tmp/saxon.xml");

    page = open("XSLSaxon8OptionsPage");
    // With a configuration file in use, Recover and Version warnings are disabled and the file's
    // path is shown and editable.
    assertFalse(combo(page, "Recover").isEnabled());
    assertFalse(button(page, "Version warnings").isEnabled());
    assertEquals("/tmp/saxon.xml", findAll(page, Text.class).get(0).getText());
    assertTrue(findAll(page, Text.class).get(0).isEnabled());
    // Turning the configuration file off enables Recover again; the path stays saved.
    click(button(page, "Use a configuration file"));
    assertTrue(combo(page, "Recover").isEnabled());
    // Choosing "Recover" is saved as 2.
    select(combo(page, "Recover"), "Recover");
    okAndReload();

    assertEquals(2, options.getIntegerProperty("saxon8.dtd.based.validation"));
    assertFalse(options.getBooleanProperty("saxon.latest.use.config.file"));
    assertEquals("/tmp/saxon.xml", options.getStringProperty("saxon.latest.config.file"));
    // The optimization level, never changed, is saved as "10".
    assertEquals("10", options.getStringProperty("saxon.optimization.level"));
  }

  @Test
  public void saxonAdvancedPageSavesAnEmptyResolverAsUnset() throws Exception {
    Control page = open("XSLSaxon8AdvancedOptionsPage");
    // Only the first resolver field is filled in, and the second, left empty, is saved as null.
    findAll(page, Text.class).get(0).setText("com.example.Resolver");
    okAndReload();
    assertEquals("com.example.Resolver", options.getStringProperty("saxon8.xslt.uri.resolver.class.name"));
    assertNull(options.getStringProperty("saxon8.xslt.collection.uri.resolver.class.name"));
  }
}
