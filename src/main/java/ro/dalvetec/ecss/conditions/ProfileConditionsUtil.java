package ro.dalvetec.ecss.conditions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the profiling conditions that apply to a document type.
 */
public class ProfileConditionsUtil {

  /**
   * @param documentType The document type name or pattern.
   * @param conditions All the conditions.
   * @param attributeName When not null, only the conditions of this attribute.
   * @param result When not null, the list the conditions are added to.
   * @return The conditions whose document type pattern is the given one or matches it, in their
   * order.
   */
  public static List<ProfileConditionInfoPO> getConditionsForDocumentType(String documentType,
      ProfileConditionInfoPO[] conditions, String attributeName, List<ProfileConditionInfoPO> result) {
    if (result == null) {
      result = new ArrayList<ProfileConditionInfoPO>();
    }
    for (ProfileConditionInfoPO condition : conditions) {
      if (appliesTo(condition.getDocumentTypePattern(), documentType)
          && (attributeName == null || attributeName.equals(condition.getAttributeName()))) {
        result.add(condition);
      }
    }
    return result;
  }

  /**
   * @param condition A profiling attribute.
   * @return The values the configuration defines for it, in their order.
   */
  public static List<String> getAllowedValueNames(ProfileConditionInfoPO condition) {
    List<String> names = new ArrayList<String>();
    for (ProfileConditionValuePO value : condition.getAllowedValues()) {
      names.add(value.getValue());
    }
    return names;
  }

  /**
   * @param condition A profiling attribute.
   * @param context Where the attribute is edited.
   * @return The values held there that the configuration does not define, in document order.
   */
  public static List<String> getConflictValues(ProfileConditionInfoPO condition, ConditionsContext context) {
    List<String> conflicts = new ArrayList<String>(context.getValues(condition));
    conflicts.removeAll(getAllowedValueNames(condition));
    return conflicts;
  }

  /**
   * @param pattern A document type pattern.
   * @param documentType The document type name.
   * @return <code>true</code> when the pattern is the document type or matches it.
   */
  static boolean appliesTo(String pattern, String documentType) {
    return pattern.equals(documentType) || toRegExp(pattern).matcher(documentType).matches();
  }

  /**
   * @param pattern A pattern where <code>*</code> stands for any text and <code>?</code> for one
   * character.
   * @return The pattern as a regular expression.
   */
  private static Pattern toRegExp(String pattern) {
    StringBuilder regexp = new StringBuilder();
    for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
      regexp.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
    }
    return Pattern.compile(regexp.toString());
  }
}
