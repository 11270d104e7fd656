package ro.dalvetec.ecss.conditions;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The values that the selected elements hold for the profiling attributes.
 */
public class AuthorElementsConditionsContext implements ConditionsContext {
  /**
   * The selected elements.
   */
  private final List<AuthorElement> elements;
  /**
   * <code>true</code> to keep only the values of the configuration.
   */
  private final boolean strict;

  /**
   * @param elements The selected elements.
   * @param strict <code>true</code> to keep only the values of the configuration.
   */
  public AuthorElementsConditionsContext(List<AuthorElement> elements, boolean strict) {
    this.elements = elements;
    this.strict = strict;
  }

  /**
   * The values of every element: a multiple-valued attribute holds values separated by spaces.
   *
   * @see ro.dalvetec.ecss.conditions.ConditionsContext#getValues(ro.dalvetec.ecss.conditions.ProfileConditionInfoPO)
   */
  @Override
  public Set<String> getValues(ProfileConditionInfoPO condition) {
    Set<String> values = new LinkedHashSet<String>();
    for (AuthorElement element : elements) {
      String value = element.getAttribute(condition.getAttributeName());
      if (value != null && value.trim().length() > 0) {
        values.addAll(condition.isMultipleValuesAllowed() ? Arrays.asList(value.trim().split("\\s+"))
            : Arrays.asList(value.trim()));
      }
    }
    if (strict) {
      values.retainAll(ProfileConditionsUtil.getAllowedValueNames(condition));
    }
    return values;
  }
}
