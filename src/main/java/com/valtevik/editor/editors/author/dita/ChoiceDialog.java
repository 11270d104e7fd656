package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.AbstractDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows a list of items and hands back those the user picked: the selected one, or the checked
 * ones when several may be picked.
 *
 * @param <T> The type of the items.
 */
public class ChoiceDialog<T> extends AbstractDialog {
  /**
   * The key of the title.
   */
  private final String titleKey;
  /**
   * The items, in order.
   */
  private final List<T> items;
  /**
   * Gives the text an item shows.
   */
  private final LabelProvider labels;
  /**
   * <code>true</code> when several items may be picked.
   */
  private final boolean multiple;
  /**
   * The items picked when the dialog opens.
   */
  private final Collection<T> initial;
  /**
   * The list.
   */
  private Table table;
  /**
   * The items picked when OK was pressed.
   */
  private List<T> chosen;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param titleKey The key of the title.
   * @param items The items, in order.
   * @param labels Gives the text an item shows.
   * @param multiple <code>true</code> when several items may be picked.
   * @param initial The items picked when the dialog opens.
   */
  protected ChoiceDialog(Shell parentShell, String titleKey, List<T> items, LabelProvider labels,
      boolean multiple, Collection<T> initial) {
    super(parentShell, true, true);
    this.titleKey = titleKey;
    this.items = items;
    this.labels = labels;
    this.multiple = multiple;
    this.initial = initial;
  }

  /**
   * @see com.valtevik.editor.dialogs.AbstractDialog#getDialogTitleKey()
   */
  @Override
  protected String getDialogTitleKey() {
    return titleKey;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    table = new Table(area, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | (multiple ? SWT.CHECK : SWT.SINGLE));
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.widthHint = 400;
    data.heightHint = 200;
    table.setLayoutData(data);
    for (T item : items) {
      TableItem tableItem = new TableItem(table, SWT.NONE);
      tableItem.setText(labels.getText(item));
      if (initial.contains(item)) {
        if (multiple) {
          tableItem.setChecked(true);
        } else {
          table.setSelection(tableItem);
        }
      }
    }
    return area;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    chosen = new ArrayList<T>();
    for (int i = 0; i < items.size(); i++) {
      if (multiple ? table.getItem(i).getChecked() : table.isSelected(i)) {
        chosen.add(items.get(i));
      }
    }
    super.okPressed();
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The items picked, in order, null when the dialog was cancelled.
   */
  protected List<T> openAndGetChosen() {
    return open() == OK ? chosen : null;
  }
}
