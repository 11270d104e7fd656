package com.valtevik.editor.preferences;

import java.util.Arrays;
import java.util.List;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.PersistentObject;

/**
 * Joins the profiling preference pages of one dialog: the styles page sees the conditions as they
 * are being edited on the conditions page, before they are saved.
 */
public class ProfilingEventHub {
  /**
   * The instance.
   */
  private static final ProfilingEventHub instance = new ProfilingEventHub();
  /**
   * The conditions page of the open preference dialog, null when none is open.
   */
  private AuthorConditionsPreferencePage conditionsPage;

  /**
   * @return The hub.
   */
  public static ProfilingEventHub getInstance() {
    return instance;
  }

  /**
   * @param page The conditions page whose contents were created.
   */
  public void register(AuthorConditionsPreferencePage page) {
    conditionsPage = page;
  }

  /**
   * Forgets the conditions page, when it is disposed.
   */
  public void unregister() {
    conditionsPage = null;
  }

  /**
   * @return The conditions being edited on the conditions page, or the saved ones when it is not
   * open.
   */
  public List<ProfileConditionInfoPO> getConditionInfos() {
    if (conditionsPage != null && conditionsPage.conditionsTable != null) {
      return Arrays.asList(conditionsPage.conditionsTable.getConditions());
    }
    PersistentObject[] saved = Options.getInstance().getObjectArrayProperty("profiling.conditions.list",
        ProfileConditionInfoPO.class);
    return Arrays.asList((ProfileConditionInfoPO[]) saved);
  }
}
