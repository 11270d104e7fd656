package ro.dalvetec.ecss.conditions;

import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;

/**
 * What the profiling applier asks the user interface: the action on values missing from the
 * configuration, the attribute values to set, and the preferences to edit.
 */
public interface ProfilingCallback {

  /**
   * What to do with the values the elements hold that the configuration does not define.
   */
  enum ConflictAction {
    /**
     * Add the values to the configuration, then go on.
     */
    ADD_VALUES,
    /**
     * Edit the configuration in the preferences, then go on.
     */
    EDIT_CONFIGURATION,
    /**
     * Leave the configuration as it is and go on.
     */
    PRESERVE_CONFIGURATION,
    /**
     * Stop, changing nothing.
     */
    CANCEL
  }

  /**
   * @param xmlEditor The editor.
   * @param profilingInfoProvider The profiling attributes of the document type.
   * @param authorElements The selected elements.
   * @param strict <code>true</code> to offer only the values of the configuration.
   * @return The values to set by attribute name, a null value for an attribute to remove; null
   * to change nothing.
   */
  Map<String, String> editProfilingAttributes(XmlEditor xmlEditor,
      ProfileConditionsProvider profilingInfoProvider, List<AuthorElement> authorElements, boolean strict);

  /**
   * @param conflictValues The values missing from the configuration, one attribute a line.
   * @param subjectScheme <code>true</code> when the values are checked against a subject scheme.
   * @return The action the user chose.
   */
  ConflictAction chooseConflictAction(String conflictValues, boolean subjectScheme);

  /**
   * Opens the preferences of the profiling attributes and condition sets.
   */
  void openPreferences();
}
