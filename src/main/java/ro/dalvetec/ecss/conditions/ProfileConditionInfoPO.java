package ro.dalvetec.ecss.conditions;

import ro.dalvetec.options.PersistentObject;

/**
 * A profiling attribute: its name, the values it may take and the document types it applies to.
 */
public class ProfileConditionInfoPO extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The attribute name.
   */
  private String attributeName;
  /**
   * The name shown to the user.
   */
  private String attributeDisplayName;
  /**
   * <code>true</code> when the attribute may hold several values.
   */
  private boolean multipleValuesAllowed;
  /**
   * The allowed values.
   */
  private ProfileConditionValuePO[] allowedValues;
  /**
   * The document types the attribute applies to, a pattern with <code>*</code> and <code>?</code>.
   */
  private String documentTypePattern;

  /**
   * Constructor.
   *
   * @param attributeName The attribute name.
   * @param attributeDisplayName The name shown to the user.
   * @param multipleValuesAllowed <code>true</code> when the attribute may hold several values.
   * @param allowedValues The allowed values.
   * @param documentTypePattern The document types the attribute applies to.
   */
  public ProfileConditionInfoPO(String attributeName, String attributeDisplayName,
      boolean multipleValuesAllowed, ProfileConditionValuePO[] allowedValues, String documentTypePattern) {
    this.attributeName = attributeName;
    this.attributeDisplayName = attributeDisplayName;
    this.multipleValuesAllowed = multipleValuesAllowed;
    this.allowedValues = allowedValues;
    this.documentTypePattern = documentTypePattern;
  }

  /**
   * @return The attribute name.
   */
  public String getAttributeName() {
    return attributeName;
  }

  /**
   * @return The name shown to the user.
   */
  public String getAttributeDisplayName() {
    return attributeDisplayName;
  }

  /**
   * @return <code>true</code> when the attribute may hold several values.
   */
  public boolean isMultipleValuesAllowed() {
    return multipleValuesAllowed;
  }

  /**
   * @return The allowed values.
   */
  public ProfileConditionValuePO[] getAllowedValues() {
    return allowedValues;
  }

  /**
   * @param allowedValues The allowed values.
   */
  public void setAllowedValues(ProfileConditionValuePO[] allowedValues) {
    this.allowedValues = allowedValues;
  }

  /**
   * @return The document types the attribute applies to.
   */
  public String getDocumentTypePattern() {
    return documentTypePattern;
  }

  /**
   * @see ro.dalvetec.options.PersistentObject#clone()
   */
  @Override
  public Object clone() {
    ProfileConditionInfoPO clone = (ProfileConditionInfoPO) super.clone();
    clone.allowedValues = allowedValues.clone();
    return clone;
  }
}
