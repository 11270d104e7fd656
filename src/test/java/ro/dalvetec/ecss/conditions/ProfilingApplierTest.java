/*
 * These tests run ProfilingApplier.applyProfiling on one paragraph element with a scripted
 * callback that gives a fixed conflict action and a fixed map of values and records what it was
 * shown. setUp rebuilds the options and the element before each test, but the applies within one
 * test share them. So later assertions depend on what earlier applies saved or changed: ADD_VALUES
 * stores values that remove the conflict for the next call.
 */
package ro.dalvetec.ecss.conditions;

import static com.valtevik.editor.SwtTestSupport.freshOptions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.Options;

/**
 * The rules of applying the profiling attributes: the conflict actions, and which attributes the
 * chosen values change.
 */
public class ProfilingApplierTest {
  /**
   * Fresh per test and holding three conditions with pattern "*"; only audience has its flag set
   * to true, and it allows only novice.
   */
  private Options options;
  /**
   * Its audience holds two values outside the configured list, which makes the conflict; platform
   * and product use configured values.
   */
  private AuthorElement p;

  /**
   * Answers as the user would, and records what it was asked.
   */
  private static class User implements ProfilingCallback {
    ConflictAction action;
    Map<String, String> values;
    /**
     * The conflict text the applier passed, or null when the question was never asked.
     */
    String conflicts;
    boolean preferencesOpened;
    /**
     * Stays null unless the edit step is reached, which is how a test tells a cancelled apply
     * apart from one that went on.
     */
    List<ProfileConditionInfoPO> shown;

    User(ConflictAction action, Map<String, String> values) {
      this.action = action;
      this.values = values;
    }

    @Override
    public Map<String, String> editProfilingAttributes(XmlEditor xmlEditor, ProfileConditionsProvider provider,
        List<AuthorElement> authorElements, boolean strict) {
      shown = provider.getConditions(false, true);
      return values;
    }

    @Override
    public ConflictAction chooseConflictAction(String conflictValues, boolean subjectScheme) {
      conflicts = conflictValues;
      return action;
    }

    @Override
    public void openPreferences() {
      preferencesOpened = true;
    }
  }

  @Before
  public void setUp() throws Exception {
    options = freshOptions();
    options.setObjectArrayProperty("profiling.conditions.list", new ProfileConditionInfoPO[] {
        new ProfileConditionInfoPO("audience", "Audience", true,
            new ProfileConditionValuePO[] {new ProfileConditionValuePO("novice", "")}, "*"),
        new ProfileConditionInfoPO("platform", "Platform", false,
            new ProfileConditionValuePO[] {new ProfileConditionValuePO("linux", "")}, "*"),
        new ProfileConditionInfoPO("product", "Product", false,
            new ProfileConditionValuePO[] {new ProfileConditionValuePO("x1", "")}, "*")});
    p = new AuthorElement("p");
    p.setAttribute("id", "p1");
    p.setAttribute("audience", "novice guru admin");
    p.setAttribute("platform", "linux");
    p.setAttribute("product", "x1");
  }

  /**
   * Applies to p alone, with no selection ranges.
   */
  private User apply(User user) throws ProfilingException {
    ProfilingApplier.applyProfiling(new XmlEditor("topic"), null, null, new AuthorAccess(), Arrays.asList(p),
        Collections.<int[]>emptyList(), user);
    return user;
  }

  private List<String> savedAudienceValues() {
    // Reads the stored audience condition back to see what the chosen action saved.
    return ProfileConditionsUtil.getAllowedValueNames(
        (ProfileConditionInfoPO) options.getObjectArrayProperty("profiling.conditions.list")[0]);
  }

  @Test
  public void eachConflictActionDecidesWhatHappensToTheConfigurationAndTheEdit() throws Exception {
    User cancel = apply(new User(ProfilingCallback.ConflictAction.CANCEL, null));
    // The conflict text names the attribute, followed by the unknown values in the order they
    // appear in the element.
    assertEquals("audience: guru, admin", cancel.conflicts);
    assertNull("cancel edits nothing", cancel.shown);

    User preserve = apply(new User(ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION, null));
    // Preserving keeps the saved list unchanged, but the edit still goes ahead with only the
    // configured values.
    assertEquals(Arrays.asList("novice"), savedAudienceValues());
    assertEquals(Arrays.asList("novice"), ProfileConditionsUtil.getAllowedValueNames(preserve.shown.get(0)));

    User edit = apply(new User(ProfilingCallback.ConflictAction.EDIT_CONFIGURATION, null));
    assertTrue(edit.preferencesOpened);

    // Runs after the three calls above on the same options; the unknown values are added to the
    // end of the saved list and also offered in the edit.
    User add = apply(new User(ProfilingCallback.ConflictAction.ADD_VALUES, null));
    assertEquals(Arrays.asList("novice", "guru", "admin"), savedAudienceValues());
    assertEquals("the edit shows the values added", Arrays.asList("novice", "guru", "admin"),
        ProfileConditionsUtil.getAllowedValueNames(add.shown.get(0)));
    // Every value of p is now configured, so chooseConflictAction is not called and conflicts
    // stays null.
    assertNull("no conflict left, no question", apply(new User(null, null)).conflicts);
  }

  @Test
  public void checkedAttributesAreSetOrRemovedWithoutAValueAndTheOthersLeftAlone() throws Exception {
    Map<String, String> values = new LinkedHashMap<String, String>();
    values.put("audience", "novice");
    // A null value removes the attribute; product has no key at all and must be left untouched.
    values.put("platform", null);
    apply(new User(ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION, values));
    assertEquals(Arrays.asList("id", "audience", "product"), p.getAttributeNames());
    assertEquals("novice", p.getAttribute("audience"));
    assertEquals("the unchecked attribute is left alone", "x1", p.getAttribute("product"));

    // The edit returns null, and after the first apply audience holds only novice, so no conflict
    // question is asked either.
    apply(new User(null, null));
    assertEquals("a cancelled edit changes nothing", Arrays.asList("id", "audience", "product"),
        p.getAttributeNames());
  }

  @Test(expected = ProfilingException.class)
  public void noSelectedElementIsAnError() throws Exception {
    ProfilingApplier.applyProfiling(new XmlEditor("topic"), null, null, new AuthorAccess(),
        Collections.<AuthorElement>emptyList(), Collections.<int[]>emptyList(), new User(null, null));
  }
}
