/*
 * These tests check the profiling rules: DITAVAL import into conditions and into condition sets,
 * automatic coloring of styles, matching conditions to document types by pattern, option defaults
 * with listeners and reloading, and popup placement. The helpers build condition fixtures and turn
 * allowed values back into ordered arrays, so each array assertion checks order as well as
 * content. Most tests stand alone; the import-error test opens a shell so the error dialog has a
 * window to appear over.
 */
package com.valtevik.editor.preferences.profiling;

import static com.valtevik.editor.SwtTestSupport.button;
import static com.valtevik.editor.SwtTestSupport.click;
import static com.valtevik.editor.SwtTestSupport.display;
import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static com.valtevik.editor.SwtTestSupport.reloadOptions;
import static com.valtevik.editor.SwtTestSupport.whileOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevik.editor.dialogs.WidgetFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionsUtil;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.ProfilingStylesGenerator;
import ro.dalvetec.ecss.conditions.colors.ProfilingColors;
import ro.dalvetec.exml.options.OptionListener;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.profiling.ConditionSetsImporter;
import ro.dalvetec.exml.view.graphics.Dimension;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.ui.LocationUtil;

/**
 * The rules the profiling pages rest on: the DITAVAL import, the automatic styles, the matching
 * of document types, the option defaults and the placing of popups.
 */
public class ProfilingRulesTest {

  /**
   * The path is relative, so it resolves against the working directory and the tests must run from
   * the project root.
   */
  private static File ditaval(String name) {
    return new File("src/test/resources/ditaval/" + name + ".ditaval");
  }

  /**
   * Keeps the order of the allowed values, so assertArrayEquals also checks where the importer
   * places merged values.
   */
  private static String[] values(ProfileConditionInfoPO condition) {
    List<String> values = new ArrayList<String>();
    for (ProfileConditionValuePO value : condition.getAllowedValues()) {
      values.add(value.getValue());
    }
    return values.toArray(new String[0]);
  }

  /**
   * Uses the name as both attribute name and label, sets the flag to true and gives every value an
   * empty description; pattern is the document-type pattern the condition applies to.
   */
  private static ProfileConditionInfoPO condition(String name, String pattern, String... values) {
    ProfileConditionValuePO[] allowed = new ProfileConditionValuePO[values.length];
    for (int i = 0; i < values.length; i++) {
      allowed[i] = new ProfileConditionValuePO(values[i], "");
    }
    return new ProfileConditionInfoPO(name, name, true, allowed, pattern);
  }

  @Test
  public void ditavalImportMergesValuesIntoTheDitaAttributesAndAddsTheNewOnes() {
    // Both conditions use "audience" but have different patterns, so the test can show that only
    // the DITA* one takes the imported values.
    ProfileConditionInfoPO[] current = {condition("audience", "DITA*", "novice"),
        condition("audience", "DocBook*", "admin")};
    ProfileConditionInfoPO[] imported = new ConditionsImporter().importConditions(current,
        new File[] {ditaval("novice"), ditaval("product")});
    // Five results: the two current conditions keep their positions and three new conditions from
    // the files follow them.
    assertEquals(5, imported.length);
    assertArrayEquals(new String[] {"novice", "expert"}, values(imported[0]));
    assertArrayEquals("other document types are left alone", new String[] {"admin"}, values(imported[1]));
    assertEquals("platform", imported[2].getAttributeName());
    assertEquals("DITA*", imported[2].getDocumentTypePattern());
    assertArrayEquals(new String[] {"linux"}, values(imported[2]));
    assertEquals("a rule without a value adds the attribute alone", 0, imported[3].getAllowedValues().length);
    assertArrayEquals(new String[] {"p1"}, values(imported[4]));
    // The importer must build new condition objects and leave the array it was given unchanged.
    assertArrayEquals("the current conditions are not changed", new String[] {"novice"}, values(current[0]));
  }

  @Test
  public void ditavalImportWithoutRulesGivesNothingAndReportsAnUnreadableFile() {
    display();
    // One-element arrays let the lambdas store results, because the locals they capture must be
    // effectively final.
    final boolean[] reported = new boolean[1];
    final ProfileConditionInfoPO[][] imported = new ProfileConditionInfoPO[1][];
    Shell shell = new Shell(display());
    shell.open();
    // The first lambda answers a window titled "Error" by pressing OK; the second runs the import
    // of a broken file and a file without rules.
    whileOpen("Error", error -> {
      reported[0] = true;
      click(button(error, "OK"));
    }, () -> imported[0] = new ConditionsImporter().importConditions(new ProfileConditionInfoPO[0],
        new File[] {ditaval("broken"), ditaval("empty")}));
    shell.dispose();
    // Null, not an empty array, is what the test expects when nothing could be imported.
    assertNull(imported[0]);
    assertTrue(reported[0]);
  }

  @Test
  public void conditionSetsAreNamedAfterTheFilesAndShowTheValuesNotExcluded() {
    ProfileConditionsSetInfoPO existing = new ProfileConditionsSetInfoPO("product", "DITA*",
        Collections.<String, String[]>emptyMap());
    ProfileConditionsSetInfoPO[] sets = ConditionSetsImporter.importConditionSets(
        new File[] {ditaval("novice"), ditaval("product"), ditaval("broken")},
        new ProfileConditionsSetInfoPO[] {existing}, false);
    // With false, the set from product.ditamap has the same name as the existing set and is
    // skipped, and the broken file gives no set, so only novice is left; with true, the second
    // call below keeps both.
    assertEquals("a set named as an existing one is skipped", 1, sets.length);
    assertEquals("novice", sets[0].getConditionSetName());
    assertArrayEquals(new String[] {"novice"}, sets[0].getConditions().get("audience"));
    assertArrayEquals(new String[] {"linux"}, sets[0].getConditions().get("platform"));
    // otherprops is still present but maps to an empty array, meaning no value of it is left
    // unexcluded.
    assertArrayEquals(new String[0], sets[0].getConditions().get("otherprops"));
    assertEquals(2, ConditionSetsImporter.importConditionSets(new File[] {ditaval("novice"), ditaval("product")},
        new ProfileConditionsSetInfoPO[] {existing}, true).length);
  }

  @Test
  public void automaticStylesGiveEachEmptyValueAnUnusedColorWhileThereAreColors() {
    // Layout: index 0 is an [ANY] entry, index 1 already has color 0, and indices 2 to 12 are
    // eleven values v0 to v10 with no style.
    List<ProfilingAttributeStylePO> styles = new ArrayList<ProfilingAttributeStylePO>();
    styles.add(new ProfilingAttributeStylePO("*", "a", "[ANY]", 0, 0, null, false, false));
    styles.add(new ProfilingAttributeStylePO("*", "a", "x", 0, ProfilingColors.PREDEFINED_COLORS[0].getRGB(),
        null, false, false));
    for (int i = 0; i < 11; i++) {
      styles.add(new ProfilingAttributeStylePO("*", "a", "v" + i, 0, 0, null, false, false));
    }
    // The list is changed in place and the assertions read the same objects afterwards.
    ProfilingStylesGenerator.generateStyles(styles);
    assertTrue(styles.get(0).isEmpty());
    // Color 0 is already taken by x, so v0 at index 2 gets color 1 and v8 at index 10 gets color
    // 9; v9 and v10 are expected to stay empty after that.
    assertEquals(ProfilingColors.PREDEFINED_COLORS[1].getRGB(), styles.get(2).getBackgroundColor());
    assertEquals(ProfilingColors.PREDEFINED_COLORS[9].getRGB(), styles.get(10).getBackgroundColor());
    assertTrue("the colors ran out", styles.get(11).isEmpty());
    assertTrue(styles.get(12).isEmpty());
  }

  @Test
  public void conditionsApplyToTheDocumentTypesTheirPatternsMatch() {
    // "DITA Map" matches DITA*, * and the literal DITA Map; "DocBook5" matches DocBook? (one
    // character) and *. In the last call the type is the literal string "DITA*" and the attribute
    // filter is audience, so only the DITA* pattern matches it.
    ProfileConditionInfoPO[] conditions = {condition("audience", "DITA*"), condition("os", "DocBook?"),
        condition("any", "*"), condition("audience", "DITA Map")};
    assertEquals(Arrays.asList(conditions[0], conditions[2], conditions[3]),
        ProfileConditionsUtil.getConditionsForDocumentType("DITA Map", conditions, null, null));
    assertEquals(Arrays.asList(conditions[1], conditions[2]),
        ProfileConditionsUtil.getConditionsForDocumentType("DocBook5", conditions, null, null));
    assertEquals(Arrays.asList(conditions[0]),
        ProfileConditionsUtil.getConditionsForDocumentType("DITA*", conditions, "audience", null));
  }

  @Test
  public void freshOptionsAnswerUsableDefaultsAndKeepWhatIsSet() throws Exception {
    Options options = freshOptions();
    for (String key : new String[] {"author.background-color", "author.foreground-color", "tags.background.color",
        "tags.foreground.color", "editor.tab.eol.eof.color", "theme.background.color", "theme.border.color"}) {
      // Each default color must parse; if toRgb throws, the test fails.
      WidgetFactory.toRgb(options.getStringProperty(key));
    }
    assertEquals(1, options.getIntegerProperty("saxon8.dtd.based.validation"));
    assertEquals("", options.getStringProperty("xpath.file.filter.patterns"));
    assertEquals(0, options.getObjectArrayProperty("profiling.conditions.list", ProfileConditionInfoPO.class).length);

    final List<String> told = new ArrayList<String>();
    // The listener is tied to one key, so the later change to author.show.comments must not be
    // reported to it.
    options.addPropertyListener(new OptionListener("tags.compact.mode") {
      @Override
      public void optionChanged() {
        told.add(getKey());
      }
    });
    // Counts as a change because the default for this key is "true", as checked after the reload.
    options.setBooleanProperty("tags.compact.mode", false);
    options.setBooleanProperty("author.show.comments", false);
    assertEquals(Arrays.asList("tags.compact.mode"), told);
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {condition("a", "*", "v")});

    // Re-reads the stored options, so the boolean and the condition array set above must survive
    // the round trip while the default stays as it was.
    options = reloadOptions();
    assertEquals("false", options.getStringProperty("tags.compact.mode"));
    assertEquals("true", options.getDefaultStringProperty("tags.compact.mode"));
    ProfileConditionInfoPO[] saved = (ProfileConditionInfoPO[]) options.getObjectArrayProperty(
        "profiling.conditions.list", ProfileConditionInfoPO.class);
    assertArrayEquals(new String[] {"v"}, values(saved[0]));
  }

  @Test
  public void popupsStayOnTheScreenBesideTheirAnchor() {
    Rectangle screen = new Rectangle(0, 0, 1000, 800);
    // The 300 by 200 popup fits at the anchor's corner (100,100), so it is placed there.
    Rectangle below = LocationUtil.computeBounds(screen, new Rectangle(100, 100, 20, 20), new Dimension(300, 200));
    assertEquals(100, below.x);
    assertEquals(100, below.y);
    // 900 + 300 would pass the 1000 edge, so x becomes 1000 − 300 = 700; y becomes 480 = 700 − 200
    // − 20, which keeps the popup above the anchor and off the bottom edge at 800.
    Rectangle moved = LocationUtil.computeBounds(screen, new Rectangle(900, 700, 20, 20), new Dimension(300, 200));
    assertEquals(700, moved.x);
    assertEquals(480, moved.y);
  }
}
