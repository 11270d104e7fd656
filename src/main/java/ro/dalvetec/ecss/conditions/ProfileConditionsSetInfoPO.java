package ro.dalvetec.ecss.conditions;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.options.PersistentObject;

/**
 * A named condition set: for each profiling attribute, the values whose content is shown.
 */
public class ProfileConditionsSetInfoPO extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The set name.
   */
  private String conditionSetName;
  /**
   * The document types the set applies to.
   */
  private String documentTypePattern;
  /**
   * The shown values, by attribute name.
   */
  private LinkedHashMap<String, String[]> conditions;

  /**
   * Constructor.
   *
   * @param conditionSetName The set name.
   * @param documentTypePattern The document types the set applies to.
   * @param conditions The shown values, by attribute name.
   */
  public ProfileConditionsSetInfoPO(String conditionSetName, String documentTypePattern,
      Map<String, String[]> conditions) {
    this.conditionSetName = conditionSetName;
    this.documentTypePattern = documentTypePattern;
    this.conditions = new LinkedHashMap<String, String[]>(conditions);
  }

  /**
   * @return The set name.
   */
  public String getConditionSetName() {
    return conditionSetName;
  }

  /**
   * @return The document types the set applies to.
   */
  public String getDocumentTypePattern() {
    return documentTypePattern;
  }

  /**
   * @return The shown values, by attribute name.
   */
  public Map<String, String[]> getConditions() {
    return conditions;
  }

  /**
   * @see ro.dalvetec.options.PersistentObject#clone()
   */
  @Override
  public Object clone() {
    ProfileConditionsSetInfoPO clone = (ProfileConditionsSetInfoPO) super.clone();
    clone.conditions = new LinkedHashMap<String, String[]>();
    for (Map.Entry<String, String[]> entry : conditions.entrySet()) {
      clone.conditions.put(entry.getKey(), entry.getValue().clone());
    }
    return clone;
  }
}
