package ro.dalvetec.ecss.conditions;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.PersistentObject;

/**
 * The profiling of an editor's document type: whether it has profiling attributes, its condition
 * sets and the active one.
 */
public class ProfilingConditionsInfo {
  /**
   * The editor.
   */
  private final XmlEditor xmlEditor;

  /**
   * @param xmlEditor The editor.
   */
  public ProfilingConditionsInfo(XmlEditor xmlEditor) {
    this.xmlEditor = xmlEditor;
  }

  /**
   * @return <code>true</code> when profiling attributes apply to the document type.
   */
  public boolean isProfilingAvailable() {
    return !new ProfileConditionsProvider(xmlEditor.getDocumentTypeName()).getConditions(false, false).isEmpty();
  }

  /**
   * @return The saved condition sets that apply to the document type, in their order.
   */
  public List<PersistentObject> getConditionSets() {
    List<PersistentObject> sets = new ArrayList<PersistentObject>();
    for (PersistentObject set : Options.getInstance().getObjectArrayProperty("profiling.conditions.set.list",
        ProfileConditionsSetInfoPO.class)) {
      if (ProfileConditionsUtil.appliesTo(((ProfileConditionsSetInfoPO) set).getDocumentTypePattern(),
          xmlEditor.getDocumentTypeName())) {
        sets.add(set);
      }
    }
    return sets;
  }

  /**
   * @return The name of the active condition set, null when none is active.
   */
  public String getActiveConditionSetName() {
    return ConditionSetHelper.getConditionSetName(xmlEditor);
  }

  /**
   * @param conditionSetName The name of the condition set to activate, null to activate none.
   */
  public void setActiveConditionSetName(String conditionSetName) {
    ConditionSetHelper.setConditionSetName(xmlEditor, conditionSetName);
  }
}
