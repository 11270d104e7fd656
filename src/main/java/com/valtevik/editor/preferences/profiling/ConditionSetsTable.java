package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.exml.Workspace;
import ro.dalvetec.options.PersistentObject;

/**
 * The table of the condition sets: named choices of the profiling values to show.
 */
public class ConditionSetsTable extends EntriesTable<ProfileConditionsSetInfoPO> {
  /**
   * The profiling attributes the sets choose values of.
   */
  private ConditionsTable conditionsTable;

  /**
   * @param parent The parent.
   */
  public ConditionSetsTable(Composite parent) {
    super(parent, ProfileConditionsSetInfoPO.class, new String[] {"Name", "Document_type", "Conditions"});
  }

  /**
   * @param conditionsTable The profiling attributes the sets choose values of.
   */
  public void setConditionsTable(ConditionsTable conditionsTable) {
    this.conditionsTable = conditionsTable;
  }

  /**
   * @return Copies of the condition sets.
   */
  public ProfileConditionsSetInfoPO[] getConditionSets() {
    return (ProfileConditionsSetInfoPO[]) getTableEntries();
  }

  /**
   * @param conditionSets The condition sets to show.
   */
  public void setConditionSets(PersistentObject[] conditionSets) {
    setTableEntries(conditionSets);
  }

  /**
   * Adds condition sets; one with the name of a set already shown takes its place.
   *
   * @param conditionSets The sets to add.
   */
  public void addConditionSets(ProfileConditionsSetInfoPO[] conditionSets) {
    for (ProfileConditionsSetInfoPO set : conditionSets) {
      int index = entries.size();
      for (int i = 0; i < entries.size(); i++) {
        if (entries.get(i).getConditionSetName().equals(set.getConditionSetName())) {
          index = i;
          entries.remove(i);
          break;
        }
      }
      entries.add(index, (ProfileConditionsSetInfoPO) set.clone());
    }
    entriesChanged(null);
  }

  /**
   * Takes a removed profiling attribute out of every set.
   *
   * @param attributeName The attribute name.
   */
  void removeAttribute(String attributeName) {
    for (ProfileConditionsSetInfoPO set : entries) {
      set.getConditions().remove(attributeName);
    }
    entriesChanged(null);
  }

  /**
   * @see com.valtevik.editor.preferences.profiling.EntriesTable#getColumnTexts(ro.dalvetec.options.PersistentObject)
   */
  @Override
  protected String[] getColumnTexts(ProfileConditionsSetInfoPO set) {
    List<String> conditions = new ArrayList<String>();
    for (Map.Entry<String, String[]> entry : set.getConditions().entrySet()) {
      conditions.add(entry.getKey() + "=" + String.join("|", entry.getValue()));
    }
    return new String[] {set.getConditionSetName(), set.getDocumentTypePattern(),
        String.join("; ", conditions)};
  }

  /**
   * @see com.valtevik.editor.preferences.profiling.EntriesTable#editEntry(ro.dalvetec.options.PersistentObject)
   */
  @Override
  protected ProfileConditionsSetInfoPO editEntry(ProfileConditionsSetInfoPO set) {
    ConditionSetDialog dialog = new ConditionSetDialog(getShell(), set);
    return dialog.open() == Window.OK ? dialog.result : null;
  }

  /**
   * Edits a condition set: its name, document type and the checked values of the attributes.
   */
  private class ConditionSetDialog extends AbstractDialog {
    /**
     * The edited set, null for a new one.
     */
    private final ProfileConditionsSetInfoPO set;
    /**
     * Name.
     */
    private Text nameText;
    /**
     * Document type pattern.
     */
    private Text documentTypeText;
    /**
     * One checked row for each shown value, its data the attribute name.
     */
    private Table valuesTable;
    /**
     * The set built on OK.
     */
    private ProfileConditionsSetInfoPO result;

    /**
     * @param shell The parent shell.
     * @param set The edited set, null for a new one.
     */
    ConditionSetDialog(Shell shell, ProfileConditionsSetInfoPO set) {
      super(shell, true, true);
      this.set = set;
    }

    @Override
    protected String getDialogTitleKey() {
      return "Condition_set";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite area = (Composite) super.createDialogArea(parent);
      area.setLayout(new GridLayout(2, false));
      WidgetFactory.createLabel(area, Translator.translate("Name") + ":");
      nameText = WidgetFactory.createText(area);
      WidgetFactory.createLabel(area, Translator.translate("Document_type") + ":");
      documentTypeText = WidgetFactory.createText(area);
      valuesTable = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      data.horizontalSpan = 2;
      data.widthHint = 320;
      data.heightHint = 160;
      valuesTable.setLayoutData(data);

      nameText.setText(set == null ? "" : set.getConditionSetName());
      documentTypeText.setText(set == null ? "*" : set.getDocumentTypePattern());
      ProfileConditionInfoPO[] conditions = conditionsTable == null ? new ProfileConditionInfoPO[0]
          : conditionsTable.getConditions();
      for (ProfileConditionInfoPO condition : conditions) {
        String[] checked = set == null ? null : set.getConditions().get(condition.getAttributeName());
        for (ProfileConditionValuePO value : condition.getAllowedValues()) {
          TableItem item = new TableItem(valuesTable, SWT.NONE);
          item.setText(condition.getAttributeName() + " = " + value.getValue());
          item.setData(new String[] {condition.getAttributeName(), value.getValue()});
          item.setChecked(checked != null && Arrays.asList(checked).contains(value.getValue()));
        }
      }
      return area;
    }

    @Override
    protected void okPressed() {
      String name = nameText.getText().trim();
      String documentType = documentTypeText.getText().trim();
      if (name.length() == 0 || documentType.length() == 0) {
        Workspace.getInstance().showErrorMessage(Translator.translate("Specify_name_and_document_type"));
        return;
      }
      Map<String, List<String>> checked = new LinkedHashMap<String, List<String>>();
      for (TableItem item : valuesTable.getItems()) {
        String[] attributeValue = (String[]) item.getData();
        if (!checked.containsKey(attributeValue[0])) {
          checked.put(attributeValue[0], new ArrayList<String>());
        }
        if (item.getChecked()) {
          checked.get(attributeValue[0]).add(attributeValue[1]);
        }
      }
      Map<String, String[]> conditions = new LinkedHashMap<String, String[]>();
      for (Map.Entry<String, List<String>> entry : checked.entrySet()) {
        conditions.put(entry.getKey(), entry.getValue().toArray(new String[0]));
      }
      result = new ProfileConditionsSetInfoPO(name, documentType, conditions);
      super.okPressed();
    }
  }
}
