package ro.dalvetec.ecss.conditions;

import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.Options;

/**
 * The active condition set of a document type, kept in the options, and the condition sets by
 * name.
 */
public class ConditionSetHelper {
  /**
   * The option key of the active condition set, followed by the document type name.
   */
  private static final String ACTIVE_SET_KEY = "profiling.active.condition.set.";

  /**
   * @param xmlEditor The editor.
   * @return The name of the active condition set of the editor's document type, null when none is
   * active.
   */
  public static String getConditionSetName(XmlEditor xmlEditor) {
    String name = Options.getInstance().getStringProperty(ACTIVE_SET_KEY + xmlEditor.getDocumentTypeName());
    return name == null || name.length() == 0 ? null : name;
  }

  /**
   * @param xmlEditor The editor.
   * @param conditionSetName The name of the condition set to activate for the editor's document
   * type, null to activate none.
   */
  public static void setConditionSetName(XmlEditor xmlEditor, String conditionSetName) {
    Options.getInstance().setStringProperty(ACTIVE_SET_KEY + xmlEditor.getDocumentTypeName(),
        conditionSetName == null ? "" : conditionSetName);
  }

  /**
   * @param conditionSetName A condition set name, may be null.
   * @return The saved condition set of that name, null when there is none.
   */
  public static ProfileConditionsSetInfoPO getConditionSet(String conditionSetName) {
    for (Object set : Options.getInstance().getObjectArrayProperty("profiling.conditions.set.list",
        ProfileConditionsSetInfoPO.class)) {
      if (((ProfileConditionsSetInfoPO) set).getConditionSetName().equals(conditionSetName)) {
        return (ProfileConditionsSetInfoPO) set;
      }
    }
    return null;
  }
}
