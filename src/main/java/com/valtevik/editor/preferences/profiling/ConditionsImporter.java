package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.dialogs.Translator;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.exml.Workspace;
import ro.dalvetec.exml.options.profiling.ConditionSetsImporter;

/**
 * Imports the profiling attributes and values that DITAVAL files filter on.
 */
public class ConditionsImporter {

  /**
   * Adds to the conditions the attributes and values of the <code>prop</code> rules of the files,
   * for the DITA document types. An attribute already defined for them gets the values it lacks.
   *
   * @param conditions The current conditions, left unchanged.
   * @param files The DITAVAL files.
   * @return All the conditions after the import, or null when the files held no rule to import.
   */
  public ProfileConditionInfoPO[] importConditions(ProfileConditionInfoPO[] conditions, File[] files) {
    List<ProfileConditionInfoPO> result = new ArrayList<ProfileConditionInfoPO>();
    for (ProfileConditionInfoPO condition : conditions) {
      result.add((ProfileConditionInfoPO) condition.clone());
    }
    boolean imported = false;
    for (File file : files) {
      Map<String, Map<String, Boolean>> props;
      try {
        props = ConditionSetsImporter.readProps(file);
      } catch (Exception e) {
        Workspace.getInstance().showErrorMessage(
            MessageFormat.format(Translator.translate("Cannot_read_ditaval_file"), file.getPath(), e.getMessage()));
        continue;
      }
      for (Map.Entry<String, Map<String, Boolean>> prop : props.entrySet()) {
        imported = true;
        ProfileConditionInfoPO condition = null;
        for (ProfileConditionInfoPO existing : result) {
          if (existing.getAttributeName().equals(prop.getKey())
              && existing.getDocumentTypePattern().equals(ConditionSetsImporter.DITA_DOCUMENT_TYPE_PATTERN)) {
            condition = existing;
          }
        }
        if (condition == null) {
          condition = new ProfileConditionInfoPO(prop.getKey(), prop.getKey(), true,
              new ProfileConditionValuePO[0], ConditionSetsImporter.DITA_DOCUMENT_TYPE_PATTERN);
          result.add(condition);
        }
        List<ProfileConditionValuePO> values = new ArrayList<ProfileConditionValuePO>(
            Arrays.asList(condition.getAllowedValues()));
        for (String value : prop.getValue().keySet()) {
          boolean known = value.length() == 0;
          for (ProfileConditionValuePO allowed : values) {
            known |= allowed.getValue().equals(value);
          }
          if (!known) {
            values.add(new ProfileConditionValuePO(value, ""));
          }
        }
        condition.setAllowedValues(values.toArray(new ProfileConditionValuePO[0]));
      }
    }
    return imported ? result.toArray(new ProfileConditionInfoPO[0]) : null;
  }
}
