package ro.dalvetec.ecss.conditions;

import com.valtevik.editor.preferences.ProfilingEventHub;

import java.util.List;

/**
 * The profiling attributes of a document type, as the preference pages keep them.
 */
public class ProfileConditionsProvider {
  /**
   * The document type name.
   */
  private final String documentType;
  /**
   * The attributes read last, null before the first read.
   */
  private List<ProfileConditionInfoPO> conditions;

  /**
   * @param documentType The document type name.
   */
  public ProfileConditionsProvider(String documentType) {
    this.documentType = documentType;
  }

  /**
   * @param configChanged <code>true</code> when the configuration changed since the last call:
   * the attributes are read again.
   * @param cached <code>true</code> to answer the attributes read last, when there are any.
   * @return The profiling attributes that apply to the document type, as edited on an open
   * preference page, else as saved.
   */
  public List<ProfileConditionInfoPO> getConditions(boolean configChanged, boolean cached) {
    if (conditions == null || configChanged || !cached) {
      conditions = ProfileConditionsUtil.getConditionsForDocumentType(documentType,
          ProfilingEventHub.getInstance().getConditionInfos().toArray(new ProfileConditionInfoPO[0]), null, null);
    }
    return conditions;
  }
}
