package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.ecss.dita.filter.FilterOptions;

/**
 * Lets the user type the text that the links or references listed must contain.
 */
public class FilterOptionsDialog extends AbstractDialog {
  /**
   * The filter text shown first.
   */
  private final String initialSearchText;
  /**
   * <code>true</code> when the filter is of links, <code>false</code> of references.
   */
  private final boolean dialogTypeLink;
  /**
   * The filter text field.
   */
  private Text searchText;
  /**
   * The options when OK was pressed.
   */
  private FilterOptions options;

  /**
   * Constructor.
   *
   * @param initialSearchText The filter text shown first, may be null.
   * @param dialogTypeLink <code>true</code> when the filter is of links, <code>false</code> of
   *        references.
   * @param parentShell The parent shell.
   */
  public FilterOptionsDialog(String initialSearchText, boolean dialogTypeLink, Shell parentShell) {
    super(parentShell, true, true);
    this.initialSearchText = initialSearchText;
    this.dialogTypeLink = dialogTypeLink;
  }

  /**
   * @see com.valtevik.editor.dialogs.AbstractDialog#getDialogTitleKey()
   */
  @Override
  protected String getDialogTitleKey() {
    return dialogTypeLink ? "Filter_links" : "Filter_references";
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    WidgetFactory.createLabel(area, Translator.translate("Filter_text") + ":");
    searchText = WidgetFactory.createText(area);
    ((GridData) searchText.getLayoutData()).widthHint = 300;
    if (initialSearchText != null) {
      searchText.setText(initialSearchText);
    }
    return area;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    options = new FilterOptions(searchText.getText());
    super.okPressed();
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The options, null when the dialog was cancelled.
   */
  public FilterOptions showAndGetOptions() {
    return open() == OK ? options : null;
  }
}
