package ro.dalvetec.ecss.conditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.ProfilingConditionalTextProvider;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.profiling.ProfilingInfoProvider;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.Options;

/**
 * Sets the profiling attributes of the selected elements.
 */
public class ProfilingApplier {
  /**
   * The option key of the profiling attributes.
   */
  private static final String CONDITIONS_KEY = "profiling.conditions.list";

  /**
   * Lets the user settle the values the elements hold that the configuration does not define, then
   * choose the attribute values, and sets them on every element: the checked attributes get their
   * values, those checked without a value are removed, the others stay as they are.
   *
   * @param xmlEditor The editor.
   * @param profilingInfoProvider The profiling information of the author page, passed on by it.
   * @param conditionalTextProvider The conditional text of the author page, passed on by it.
   * @param authorAccess Access to the author page, whose document controller changes the elements.
   * @param authorElements The selected elements.
   * @param ranges The selected ranges, whose elements are given.
   * @param callback Asks the user.
   * @throws ProfilingException When no element is selected.
   */
  public static void applyProfiling(XmlEditor xmlEditor, ProfilingInfoProvider profilingInfoProvider,
      ProfilingConditionalTextProvider conditionalTextProvider, AuthorAccess authorAccess,
      List<AuthorElement> authorElements, List<int[]> ranges, ProfilingCallback callback) throws ProfilingException {
    if (authorElements.isEmpty()) {
      throw new ProfilingException(MessagesProvider.getMessages().getTranslation("No_element_to_profile"));
    }
    ProfileConditionsProvider conditionsProvider = new ProfileConditionsProvider(xmlEditor.getDocumentTypeName());
    ConditionsContext context = new AuthorElementsConditionsContext(authorElements, false);
    List<ProfileConditionInfoPO> conditions = conditionsProvider.getConditions(false, true);
    StringBuilder conflicts = new StringBuilder();
    for (ProfileConditionInfoPO condition : conditions) {
      List<String> values = ProfileConditionsUtil.getConflictValues(condition, context);
      if (!values.isEmpty()) {
        conflicts.append(conflicts.length() > 0 ? "\n" : "").append(condition.getAttributeName()).append(": ")
            .append(String.join(", ", values));
      }
    }
    if (conflicts.length() > 0) {
      ProfilingCallback.ConflictAction action = callback.chooseConflictAction(conflicts.toString(), false);
      if (action == ProfilingCallback.ConflictAction.CANCEL) {
        return;
      }
      if (action == ProfilingCallback.ConflictAction.ADD_VALUES) {
        addValues(conditions, context);
      } else if (action == ProfilingCallback.ConflictAction.EDIT_CONFIGURATION) {
        callback.openPreferences();
      }
      // Read again after a change, so the dialog shows the configuration as it is now.
      conditionsProvider.getConditions(action != ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION, true);
    }
    Map<String, String> values = callback.editProfilingAttributes(xmlEditor, conditionsProvider, authorElements, false);
    if (values != null) {
      AuthorDocumentController controller = authorAccess.getDocumentController();
      for (AuthorElement element : authorElements) {
        for (Map.Entry<String, String> value : values.entrySet()) {
          if (value.getValue() == null) {
            controller.removeAttribute(value.getKey(), element);
          } else {
            controller.setAttribute(value.getKey(), value.getValue(), element);
          }
        }
      }
    }
  }

  /**
   * Adds to the saved configuration the values the elements hold that it does not define.
   *
   * @param conditions The profiling attributes of the document type.
   * @param context The values the elements hold.
   */
  private static void addValues(List<ProfileConditionInfoPO> conditions, ConditionsContext context) {
    Options options = Options.getInstance();
    ProfileConditionInfoPO[] saved = (ProfileConditionInfoPO[]) options.getObjectArrayProperty(CONDITIONS_KEY,
        ProfileConditionInfoPO.class);
    for (ProfileConditionInfoPO condition : conditions) {
      for (ProfileConditionInfoPO savedCondition : saved) {
        if (savedCondition.getAttributeName().equals(condition.getAttributeName())
            && savedCondition.getDocumentTypePattern().equals(condition.getDocumentTypePattern())) {
          List<ProfileConditionValuePO> values = new ArrayList<ProfileConditionValuePO>(
              Arrays.asList(savedCondition.getAllowedValues()));
          for (String value : ProfileConditionsUtil.getConflictValues(condition, context)) {
            values.add(new ProfileConditionValuePO(value, ""));
          }
          savedCondition.setAllowedValues(values.toArray(new ProfileConditionValuePO[0]));
          break;
        }
      }
    }
    options.setObjectArrayProperty(CONDITIONS_KEY, saved);
  }
}
