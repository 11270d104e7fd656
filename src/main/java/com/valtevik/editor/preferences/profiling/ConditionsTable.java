/*
 * Lists the profiling attributes with their allowed values in the generic entries table, supplying
 * the row texts and a modal dialog for the New, Edit and double-click actions. The dialog builds a
 * new condition on OK and the table swaps it into its list; on cancel nothing changes. Removing an
 * attribute also tells the linked condition sets table, if one was set, so the sets stop naming
 * it.
 */
package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.exml.Workspace;
import ro.dalvetec.options.PersistentObject;

/**
 * The table of the profiling attributes, with their allowed values.
 */
public class ConditionsTable extends EntriesTable<ProfileConditionInfoPO> {
  /**
   * The condition sets, which name the attributes of this table.
   */
  private ConditionSetsTable conditionSetsTable;

  /**
   * @param parent The parent.
   */
  public ConditionsTable(Composite parent) {
    // The four column keys must stay in the same order as the texts returned by getColumnTexts.
    super(parent, ProfileConditionInfoPO.class,
        new String[] {"Attribute_name", "Display_name", "Document_type", "Values"});
  }

  /**
   * @param conditionSetsTable The condition sets, told when an attribute is removed.
   */
  public void setConditionSetsTable(ConditionSetsTable conditionSetsTable) {
    // Optional: while it is unset, removing an attribute affects only this table.
    this.conditionSetsTable = conditionSetsTable;
  }

  /**
   * @return Copies of the conditions.
   */
  public ProfileConditionInfoPO[] getConditions() {
    // The cast holds because the entries table builds its array with the element type given to the
    // constructor, ProfileConditionInfoPO.
    return (ProfileConditionInfoPO[]) getTableEntries();
  }

  /**
   * @param conditions The conditions to show.
   */
  public void setConditions(PersistentObject[] conditions) {
    setTableEntries(conditions);
  }

  /**
   * @see com.valtevik.editor.preferences.profiling.EntriesTable#entryRemoved(ro.dalvetec.options.PersistentObject)
   */
  @Override
  protected void entryRemoved(ProfileConditionInfoPO removed) {
    // Called after the entry has left the list, so the sets table is updated only once the removal
    // has happened.
    if (conditionSetsTable != null) {
      conditionSetsTable.removeAttribute(removed.getAttributeName());
    }
  }

  /**
   * @see com.valtevik.editor.preferences.profiling.EntriesTable#getColumnTexts(ro.dalvetec.options.PersistentObject)
   */
  @Override
  protected String[] getColumnTexts(ProfileConditionInfoPO condition) {
    // Only the values reach the cell, joined by ", " so that values a and b show as "a, b";
    // descriptions are left out, and no values give an empty cell.
    List<String> values = new ArrayList<String>();
    for (ProfileConditionValuePO value : condition.getAllowedValues()) {
      values.add(value.getValue());
    }
    return new String[] {condition.getAttributeName(), condition.getAttributeDisplayName(),
        condition.getDocumentTypePattern(), String.join(", ", values)};
  }

  /**
   * @see com.valtevik.editor.preferences.profiling.EntriesTable#editEntry(ro.dalvetec.options.PersistentObject)
   */
  @Override
  protected ProfileConditionInfoPO editEntry(ProfileConditionInfoPO condition) {
    ConditionDialog dialog = new ConditionDialog(getShell(), condition);
    // The result is read only on OK, after okPressed has set it; returning null on cancel makes
    // the entries table keep the old entry.
    return dialog.open() == Window.OK ? dialog.result : null;
  }

  /**
   * Edits one profiling attribute. The values are typed one a line, each optionally followed by
   * <code>=</code> and its description.
   */
  private class ConditionDialog extends AbstractDialog {
    /**
     * The edited condition, null for a new one.
     */
    private final ProfileConditionInfoPO condition;
    /**
     * The fields.
     */
    private Text nameText;
    /**
     * Display name.
     */
    private Text displayNameText;
    /**
     * Document type pattern.
     */
    private Text documentTypeText;
    /**
     * Values, one a line.
     */
    private Text valuesText;
    /**
     * Multiple values allowed.
     */
    private Button multipleButton;
    /**
     * The condition built on OK.
     */
    private ProfileConditionInfoPO result;

    /**
     * @param shell The parent shell.
     * @param condition The edited condition, null for a new one.
     */
    ConditionDialog(Shell shell, ProfileConditionInfoPO condition) {
      super(shell, true, true);
      this.condition = condition;
    }

    @Override
    protected String getDialogTitleKey() {
      return "Profiling_attribute";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite area = (Composite) super.createDialogArea(parent);
      // Two columns, a label and its field on each row.
      area.setLayout(new GridLayout(2, false));
      WidgetFactory.createLabel(area, Translator.translate("Attribute_name") + ":");
      nameText = WidgetFactory.createText(area);
      WidgetFactory.createLabel(area, Translator.translate("Display_name") + ":");
      displayNameText = WidgetFactory.createText(area);
      WidgetFactory.createLabel(area, Translator.translate("Document_type") + ":");
      documentTypeText = WidgetFactory.createText(area);
      multipleButton = WidgetFactory.createCheckBox(area, Translator.translate("Multiple_values_allowed"));
      GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
      // The check box has no label of its own, so it spans both columns.
      data.horizontalSpan = 2;
      multipleButton.setLayoutData(data);
      WidgetFactory.createLabel(area, Translator.translate("Values") + ":").setLayoutData(
          new GridData(SWT.LEFT, SWT.TOP, false, false));
      valuesText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
      data = new GridData(SWT.FILL, SWT.FILL, true, true);
      data.widthHint = 300;
      data.heightHint = 120;
      valuesText.setLayoutData(data);

      // A new attribute starts with multiple values allowed and the document type pattern "*",
      // matching every type.
      multipleButton.setSelection(condition == null || condition.isMultipleValuesAllowed());
      documentTypeText.setText(condition == null ? "*" : condition.getDocumentTypePattern());
      if (condition != null) {
        nameText.setText(condition.getAttributeName());
        displayNameText.setText(condition.getAttributeDisplayName());
        // Writes one line per value in the format okPressed parses back: "linux=Linux systems"
        // when there is a description, just "linux" when there is none.
        StringBuilder values = new StringBuilder();
        for (ProfileConditionValuePO value : condition.getAllowedValues()) {
          values.append(value.getValue());
          if (value.getDescription().length() > 0) {
            values.append('=').append(value.getDescription());
          }
          values.append('\n');
        }
        valuesText.setText(values.toString());
      }
      return area;
    }

    @Override
    protected void okPressed() {
      String name = nameText.getText().trim();
      String documentType = documentTypeText.getText().trim();
      // Returning before super.okPressed keeps the dialog open so the user can fill in the missing
      // field.
      if (name.length() == 0 || documentType.length() == 0) {
        Workspace.getInstance().showErrorMessage(Translator.translate("Specify_attribute_name_and_document_type"));
        return;
      }
      List<ProfileConditionValuePO> values = new ArrayList<ProfileConditionValuePO>();
      // Splits on any line break and cuts each line at its first '=', so "a=b=c" gives value "a"
      // with description "b=c". Blank lines and lines with nothing before the '=', such as "=x",
      // are skipped, while repeated values are kept.
      for (String line : valuesText.getText().split("\\R")) {
        int eq = line.indexOf('=');
        String value = (eq < 0 ? line : line.substring(0, eq)).trim();
        if (value.length() > 0) {
          values.add(new ProfileConditionValuePO(value, eq < 0 ? "" : line.substring(eq + 1).trim()));
        }
      }
      String displayName = displayNameText.getText().trim();
      // An empty display name falls back to the attribute name, so the table never shows a blank
      // display name for a condition made here.
      result = new ProfileConditionInfoPO(name, displayName.length() > 0 ? displayName : name,
          multipleButton.getSelection(), values.toArray(new ProfileConditionValuePO[0]), documentType);
      super.okPressed();
    }
  }
}
