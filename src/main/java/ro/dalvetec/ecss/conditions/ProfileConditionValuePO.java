package ro.dalvetec.ecss.conditions;

import ro.dalvetec.options.PersistentObject;

/**
 * One allowed value of a profiling attribute, with its description.
 */
public class ProfileConditionValuePO extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The value.
   */
  private String value;
  /**
   * What the value stands for, may be empty.
   */
  private String description;

  /**
   * @param value The value.
   * @param description What the value stands for, may be empty.
   */
  public ProfileConditionValuePO(String value, String description) {
    this.value = value;
    this.description = description;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return What the value stands for, may be empty.
   */
  public String getDescription() {
    return description;
  }
}
