/*
 * Tests that drive the author page's Profiling menu and its Edit Profiling Attributes dialog
 * through SWT events, with options reset before each test to two multi-value attributes, audience
 * and platform, for DITA documents. Menus are built by createProfilingMenu and filled by firing
 * SWT.Show. texts reads them back as one string per item, and choose clicks an item. Dialog tests
 * run applyConditionalText inside whileOpen, whose driver acts on the dialog once it opens, and
 * then check the attributes left on the elements. Reloading the options checks that a choice
 * persists.
 */
package com.valtevik.editor.editors.author.profiling;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.reloadOptions;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.BaseAction;
import com.valtevik.editor.SwtTestSupport.ShellDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingConditionsInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.Options;

/**
 * The author page's Profiling menu and its Edit Profiling Attributes job, as a user runs them.
 */
public class ProfilingMenusTest {
  private Options options;
  private Shell shell;

  /**
   * Builds a profiling attribute whose label is its name, with the true flag (the single-value
   * test passes false instead) and the "DITA*" pattern that the "DITA Topic" editor type matches;
   * each allowed value gets an empty second field.
   */
  static ProfileConditionInfoPO condition(String name, String... values) {
    ProfileConditionValuePO[] allowed = new ProfileConditionValuePO[values.length];
    for (int i = 0; i < values.length; i++) {
      allowed[i] = new ProfileConditionValuePO(values[i], "");
    }
    return new ProfileConditionInfoPO(name, name, true, allowed, "DITA*");
  }

  /**
   * Every set made here selects audience=novice for DITA, so sets built by this method differ only
   * in their names.
   */
  static ProfileConditionsSetInfoPO set(String name) {
    return new ProfileConditionsSetInfoPO(name, "DITA*", Collections.singletonMap("audience", new String[] {"novice"}));
  }

  @Before
  public void setUp() throws Exception {
    options = freshOptions();
    // Both attributes are multi-value, so values are check boxes that combine in the dialog, and
    // the menu's switches are enabled.
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {
        condition("audience", "novice", "expert"), condition("platform", "linux", "windows")});
    // The open shell is the parent of the menu bar and of the dialogs the tests drive.
    shell = new Shell(display());
    shell.open();
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  /**
   * @return The items of the Profiling menu as it shows, over a DITA topic.
   */
  private Menu showMenu(BaseAction designMode) {
    // The Profiling manager is added to a bar that createMenuBar turns into SWT widgets, so that
    // profiling.getMenu() returns a real Menu.
    MenuManager bar = new MenuManager();
    MenuManager profiling = ProfilingMenus.createProfilingMenu(shell, "Profiling",
        new ProfilingConditionsInfo(new XmlEditor("DITA Topic")), designMode);
    bar.add(profiling);
    shell.setMenuBar(bar.createMenuBar(shell));
    // Items are filled on SWT.Show, so the event is fired by hand as opening the menu would; a
    // later show rebuilds them from the current options.
    return show(profiling.getMenu());
  }

  private static Menu show(Menu menu) {
    menu.notifyListeners(SWT.Show, new Event());
    return menu;
  }

  private static List<String> texts(Menu menu) {
    List<String> texts = new ArrayList<String>();
    for (MenuItem item : menu.getItems()) {
      // A separator reads "-", a check item gets "[x] " or "[ ] " before its text, and any other
      // item is its text alone; a checked Experts item reads "[x] Experts".
      texts.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-"
          : ((item.getStyle() & SWT.CHECK) != 0 ? (item.getSelection() ? "[x] " : "[ ] ") : "") + item.getText());
    }
    return texts;
  }

  private static void choose(Menu menu, String text) {
    for (MenuItem item : menu.getItems()) {
      if (item.getText().equals(text)) {
        // A sent Selection event does not toggle a check item, so the selection is flipped first
        // and the listener sees the state a click leaves.
        item.setSelection(!item.getSelection());
        item.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    // Asking for an item the menu lacks fails the test.
    throw new AssertionError("No item " + text);
  }

  @Test
  public void menuShowsTheSwitchesAndTheSetsAndKeepsWhatIsChosenAcrossARestart() throws Exception {
    // Books is bound to "DocBook*", so it never shows over the DITA topic; only Novices and
    // Experts are listed.
    options.setObjectArrayProperty("profiling.conditions.set.list", new ProfileConditionsSetInfoPO[] {
        set("Novices"), set("Experts"), new ProfileConditionsSetInfoPO("Books", "DocBook*",
            Collections.<String, String[]>emptyMap())});
    // The design-mode action does nothing; when given, it heads the menu with a separator after
    // it, and with null (as on the second show) the menu starts at the switches.
    BaseAction designMode = new BaseAction("Design Mode", null, null) {
      @Override
      public void runSelectedAction() {
      }

      @Override
      public void handleEvent(Event event) {
      }
    };
    Menu menu = showMenu(designMode);
    // With fresh options, the colors and conflict-background switches are on, excluded content is
    // off, and no set is active.
    assertEquals(Arrays.asList("Design Mode", "-", "[x] Show Profiling Colors and Styles",
        "[x] Show Profiling Conflict Background", "[ ] Show Excluded Content", "-", "[ ] Novices", "[ ] Experts",
        "-", "Configure Profiling Attributes and Condition Sets..."), texts(menu));

    choose(menu, "Show Excluded Content");
    choose(menu, "Experts");
    // Options are read again as the next run would read them, so the menu built after this shows
    // only what was saved.
    options = reloadOptions();
    menu = showMenu(null);
    assertEquals(Arrays.asList("[x] Show Profiling Colors and Styles", "[x] Show Profiling Conflict Background",
        "[x] Show Excluded Content", "-", "[ ] Novices", "[x] Experts", "-",
        "Configure Profiling Attributes and Condition Sets..."), texts(menu));
    choose(menu, "Experts");
    // Choosing the checked set again unchecks it, and the active set read from a new conditions
    // info is then null.
    assertNull("unchecking the active set leaves none", new ProfilingConditionsInfo(new XmlEditor("DITA Topic"))
        .getActiveConditionSetName());
  }

  @Test
  public void menuWithoutSetsSaysSoAndPutsTheSetsPastTwentyItemsInMoreSubmenus() throws Exception {
    // With no profiling attribute defined, the three switches are disabled.
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[0]);
    Menu menu = showMenu(null);
    // Without the design-mode action, index 4 follows the three switches and a separator, which is
    // where the sets would start.
    MenuItem none = menu.getItems()[4];
    assertEquals("<No condition set defined>", none.getText());
    assertFalse(none.isEnabled());
    assertFalse("no profiling attribute: the switches are off", menu.getItems()[0].isEnabled());

    List<ProfileConditionsSetInfoPO> sets = new ArrayList<ProfileConditionsSetInfoPO>();
    // Forty sets overflow the menu. The top level keeps 20 items (3 switches, a separator and Set
    // 1 to 16) and adds More. Each More menu holds up to 20 sets and then its own More: Set 17 to
    // 36 in the second menu and Set 37 to 40 in the third.
    for (int i = 1; i <= 40; i++) {
      sets.add(set("Set " + i));
    }
    options.setObjectArrayProperty("profiling.conditions.set.list", sets.toArray(new ProfileConditionsSetInfoPO[0]));
    // Showing the same menu again rebuilds it from the forty sets just stored.
    menu = show(menu);
    List<String> top = texts(menu);
    assertEquals(Arrays.asList("[ ] Set 16", "-", "More", "-", "Configure Profiling Attributes and Condition Sets..."),
        top.subList(top.size() - 5, top.size()));
    // The More item's cascade menu is filled on its own Show, so it is shown before it is read.
    Menu more = show(menu.getItems()[top.indexOf("More")].getMenu());
    List<String> second = texts(more);
    // 22 is the 20 sets Set 17 to 36 plus two more items, the last of them the next More.
    assertEquals(22, second.size());
    assertEquals("[ ] Set 17", second.get(0));
    assertEquals("More", second.get(21));
    assertEquals(Arrays.asList("[ ] Set 37", "[ ] Set 38", "[ ] Set 39", "[ ] Set 40"),
        texts(show(more.getItems()[21].getMenu())));
  }

  @Test
  public void configureRunsTheWorkbenchPreferenceDialog() {
    Menu menu = showMenu(null);
    try {
      // Configure must reach the workbench preference dialog; with no running workbench that call
      // throws, which proves the call path.
      choose(menu, "Configure Profiling Attributes and Condition Sets...");
      // Reaching this line throws an AssertionError with no PreferencesUtil frame in its stack
      // trace, so the catch below fails the test.
      throw new AssertionError("The workbench runs here");
    } catch (Throwable e) {
      // The workbench's PreferencesUtil, on the pages computePreferencesPageID names, needs the
      // running workbench.
      List<String> frames = new ArrayList<String>();
      for (StackTraceElement frame : e.getStackTrace()) {
        frames.add(frame.getClassName() + "." + frame.getMethodName());
      }
      // Frames run from the innermost call out, so PreferencesUtil at a lower index than
      // openPreferences shows that openPreferences called it. If either frame is absent, indexOf
      // returns -1 and the check fails.
      int preferencesUtil = frames.indexOf("org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn");
      assertTrue(e.toString(), preferencesUtil >= 0
          && preferencesUtil < frames.indexOf(ProfilingMenus.class.getName() + ".openPreferences"));
    }
  }

  @Test
  public void editProfilingAttributesSetsTheCheckedAttributesOnEverySelectedElement() throws Exception {
    // p also holds id, which is not a profiling attribute, and an audience value, guru, that the
    // configuration does not define; note holds only platform=linux.
    final AuthorElement p = new AuthorElement("p");
    p.setAttribute("id", "p1");
    p.setAttribute("audience", "novice guru");
    final AuthorElement note = new AuthorElement("note");
    note.setAttribute("platform", "linux");
    final boolean[] marked = new boolean[1];
    // The outer whileOpen answers the Profiling Values Conflict dialog with Continue whenever it
    // opens during the run; the inner one drives the edit dialog while applyConditionalText runs.
    whileOpen("Profiling Values Conflict", conflict -> click(button(conflict, "Continue")),
        () -> whileOpen("Edit Profiling Attributes", dialog -> {
          // A held value missing from the configuration is listed with " (*)" after it and starts
          // checked.
          marked[0] = button(dialog, "guru (*)").getSelection();
          // expert is checked for every element, and linux, held by note, is unchecked, so
          // platform ends up removed from note.
          click(button(dialog, "expert"));
          click(button(dialog, "linux"));
          click(button(dialog, "OK"));
        }, () -> {
          try {
            // The elements are passed directly, with no int[] ranges, so the edit applies to those
            // two elements.
            ProfilingMenus.applyConditionalText(shell, new XmlEditor("DITA Topic"), null, null, new AuthorAccess(),
                Arrays.asList(p, note), Collections.<int[]>emptyList());
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }));
    assertTrue("the value missing from the configuration is marked and kept", marked[0]);
    // Attributes outside profiling keep their place: id stays first and audience keeps its slot.
    assertEquals(Arrays.asList("id", "audience"), p.getAttributeNames());
    // The checked values are written to every element, configured ones first in their configured
    // order and the unknown guru last, even on note, which had no audience.
    assertEquals("novice expert guru", p.getAttribute("audience"));
    assertEquals(Arrays.asList("audience"), note.getAttributeNames());
    assertEquals("novice expert guru", note.getAttribute("audience"));
  }

  @Test
  public void aSingleValueAttributeStartsWithTheHeldValueCheckedOnlyWhenTheElementsHoldOne() throws Exception {
    // Only the allowed values of this attribute are used; they go into a single-value attribute
    // labelled Platform.
    ProfileConditionInfoPO platform = condition("platform", "linux", "windows", "mac");
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {
        new ProfileConditionInfoPO("platform", "Platform", false, platform.getAllowedValues(), "DITA*")});
    final AuthorElement first = new AuthorElement("p");
    first.setAttribute("platform", "windows");
    final AuthorElement second = new AuthorElement("p");
    second.setAttribute("platform", "mac");
    final List<Boolean> checked = new ArrayList<Boolean>();
    // The two elements hold different values, so no value starts checked. Clicking Platform with
    // no value chosen removes the attribute on OK.
    editAttributes(dialog -> {
      checked.add(button(dialog, "windows").getSelection());
      checked.add(button(dialog, "mac").getSelection());
      click(button(dialog, "Platform"));
      click(button(dialog, "OK"));
    }, first, second);
    // Neither windows nor mac starts checked, because first and second disagree.
    assertEquals(Arrays.asList(false, false), checked);
    assertEquals("checked with no value, the attribute is removed", Collections.emptyList(), first.getAttributeNames());
    // second loses platform in the first edit too and is given windows again, so the next edit
    // sees a single held value.
    second.setAttribute("platform", "windows");
    editAttributes(dialog -> {
      checked.add(button(dialog, "windows").getSelection());
      click(button(dialog, "Cancel"));
    }, second);
    // Editing second alone, which holds windows, starts with windows checked; Cancel writes
    // nothing.
    assertEquals(Arrays.asList(false, false, true), checked);
  }

  /**
   * Runs Edit Profiling Attributes on elements of a DITA topic.
   */
  private void editAttributes(ShellDriver user, final AuthorElement... elements) {
    // Like the edit test above, but with no handler for a conflict dialog, so the elements passed
    // must not raise one.
    whileOpen("Edit Profiling Attributes", user, () -> {
      try {
        ProfilingMenus.applyConditionalText(shell, new XmlEditor("DITA Topic"), null, null, new AuthorAccess(),
            Arrays.asList(elements), Collections.<int[]>emptyList());
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }
}
