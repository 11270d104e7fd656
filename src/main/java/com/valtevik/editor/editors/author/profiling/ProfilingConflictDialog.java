package com.valtevik.editor.editors.author.profiling;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.ecss.conditions.ProfilingCallback;
import ro.dalvetec.ui.theme.ColorTheme;

/**
 * Dialog to allow the user to configure some actions when there are conflicts
 * detected.
 * 
 */
public class ProfilingConflictDialog extends AbstractDialog {
  /**
   * Values in conflict.
   */
  private final String conflictValues;
  /**
   * A button to allow the user to select this action.
   */
  private Button addValuesButton = null;
  /**
   * A button to allow the user to select this action.
   */
  private Button editConfigButton = null;
  /**
   * A button to allow the user to select this action.
   */
  private Button preserveButton = null;
  /**
   * Conflicts found in subject scheme.
   */
  private final boolean subjectScheme;
  /**
   * The action selected by the user.
   */
  private ProfilingCallback.ConflictAction action = ProfilingCallback.ConflictAction.CANCEL;

  /**
   * Constructor.
   * 
   * @param parentShell
   *          Parent shell.
   * @param conflictValues
   *          Values in conflict.
   * @param subjectScheme
   *          <code>true</code> if the conflicts refers to a subject scheme.
   */
  public ProfilingConflictDialog(Shell parentShell, String conflictValues, boolean subjectScheme) {
    super(parentShell, true, true);
    this.conflictValues = conflictValues;
    this.subjectScheme = subjectScheme;
  }

  @Override
  protected void configureShell(Shell newShell) {
    newShell.setText(Translator.translate("Profiling_Values_Conflict"));
    super.configureShell(newShell);
  }

  @Override
  protected String getDialogTitleKey() {
    return "Profiling_Values_Conflict";
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(1, false));
    
    Composite warningComposite = WidgetFactory.createComposite(composite, 2, 0);
    // The 350-pixel width hint makes the warning wrap instead of widening the dialog.
    warningComposite.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true, false));
    
    Label imageLabel = WidgetFactory.createLabel(warningComposite, "");
    imageLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_WARNING));
    
    Label warningLabel = WidgetFactory.createWrappingLabel(warningComposite, 350, SWT.DEFAULT);
    warningLabel.setText(
    		(subjectScheme ? Translator.translate("Profiling_conditions_subjectscheme_conflict_warning") : Translator.translate("Profiling_conditions_conflict_warning")) + ": ");
    
    GridData gd = new GridData(SWT.NONE, SWT.NONE, true, false);
    gd.widthHint = 350;
    warningLabel.setLayoutData(gd);

    // Create the text box to display the values.
    Text valuesText = new Text(composite, SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.WRAP);
    // SWT rejects a null string here, so conflictValues must not be null.
    valuesText.setText(conflictValues);

    GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd1.horizontalIndent = 5;
    gd1.verticalIndent = 5;
    gd1.widthHint = 400;
    gd1.heightHint = 250;
    valuesText.setLayoutData(gd1);
    valuesText.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));

    // The radio buttons exist only for non-subject-scheme conflicts. okPressed checks the same
    // flag before reading them, so they are never read while null.
    if (!subjectScheme) {
      // Show the action choice buttons when its not a subject scheme conflict.
      Label actionsLabel = WidgetFactory.createLabel(composite, Translator.translate("Select_your_action") + ": ");
      GridData gd2 = new GridData(SWT.NONE, SWT.NONE, false, false);
      gd2.horizontalIndent = 5;
      gd2.verticalIndent = 5;
      actionsLabel.setLayoutData(gd2);

      addValuesButton = WidgetFactory.createRadioButton(composite, Translator.translate("Add_these_vals_to_config"));
      GridData gd3 = new GridData(SWT.NONE, SWT.NONE, false, false);
      gd3.horizontalIndent = 10;
      addValuesButton.setLayoutData(gd3);

      editConfigButton = WidgetFactory.createRadioButton(composite, Translator.translate("Edit_config"));
      GridData gd4 = new GridData(SWT.NONE, SWT.NONE, false, false);
      gd4.horizontalIndent = 10;
      editConfigButton.setLayoutData(gd4);

      preserveButton = WidgetFactory.createRadioButton(composite, Translator.translate("Preserve_config"));
      GridData gd5 = new GridData(SWT.NONE, SWT.NONE, false, false);
      gd5.horizontalIndent = 10;
      preserveButton.setLayoutData(gd5);

      // Preserve is preselected, so pressing Continue without choosing gives
      // PRESERVE_CONFIGURATION.
      preserveButton.setSelection(true);
    }

    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // OK is relabelled Continue. Cancel leaves the action at CANCEL.
    getButton(IDialogConstants.OK_ID).setText(Translator.translate("Continue"));
  }

  /**
   * Get the action selected by the user.
   * 
   * @return The action selected by the user.
   */
  public ProfilingCallback.ConflictAction getAction() {
    // This returns CANCEL unless okPressed ran, for example when the dialog is closed or
    // cancelled.
    return action;
  }

  @Override
  protected void okPressed() {
    if (!subjectScheme) {
      // If none of the radios is selected, the action keeps its CANCEL default.
      if (addValuesButton.getSelection()) {
        action = ProfilingCallback.ConflictAction.ADD_VALUES;
      } else if (editConfigButton.getSelection()) {
        action = ProfilingCallback.ConflictAction.EDIT_CONFIGURATION;
      } else if (preserveButton.getSelection()) {
        action = ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION;
      }
    } else {
      // Subject scheme conflicts offer no choice and always preserve the configuration.
      action = ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION;
    }
    super.okPressed();
  }

  @Override
  public String getHelpPageID() {
    return "profiling-conditional-text";
  }
}
