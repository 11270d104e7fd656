package com.valtevik.editor.preferences.profiling;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import ro.dalvetec.options.PersistentObject;

/**
 * A table of option entries with New, Edit and Remove buttons on its right.
 *
 * @param <T> The type of the entries.
 */
public abstract class EntriesTable<T extends PersistentObject> extends Composite {
  /**
   * The type of the entries.
   */
  private final Class<T> type;
  /**
   * The entries, in table order.
   */
  protected final List<T> entries = new ArrayList<T>();
  /**
   * The table.
   */
  protected final TableViewer viewer;

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param type The type of the entries.
   * @param columnKeys The keys of the column titles.
   */
  protected EntriesTable(Composite parent, Class<T> type, String[] columnKeys) {
    super(parent, SWT.NONE);
    this.type = type;
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    for (String key : columnKeys) {
      TableColumn column = new TableColumn(table, SWT.LEFT);
      column.setText(Translator.translate(key));
      column.setWidth(140);
    }
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setLabelProvider(new EntryLabelProvider());
    viewer.setInput(entries);

    Composite buttons = WidgetFactory.createComposite(this, 1, 0);
    buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    createButton(buttons, "New").addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        T created = editEntry(null);
        if (created != null) {
          entries.add(created);
          entriesChanged(created);
        }
      }
    });
    createButton(buttons, "Edit").addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        editSelected();
      }
    });
    createButton(buttons, "Remove").addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        T selected = getSelected();
        if (selected != null) {
          entries.remove(selected);
          entryRemoved(selected);
          entriesChanged(null);
        }
      }
    });
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        editSelected();
      }
    });
  }

  /**
   * @param parent The buttons column.
   * @param key The key of the text.
   * @return A button as wide as the column.
   */
  private Button createButton(Composite parent, String key) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(Translator.translate(key));
    button.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    return button;
  }

  /**
   * @return The selected entry, null when none.
   */
  @SuppressWarnings("unchecked")
  private T getSelected() {
    return (T) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
  }

  /**
   * Edits the selected entry in place of the old one.
   */
  private void editSelected() {
    T selected = getSelected();
    if (selected != null) {
      T edited = editEntry(selected);
      if (edited != null) {
        entries.set(entries.indexOf(selected), edited);
        entriesChanged(edited);
      }
    }
  }

  /**
   * Shows the entries again and selects one.
   *
   * @param toSelect The entry to select, may be null.
   */
  protected void entriesChanged(T toSelect) {
    viewer.refresh();
    if (toSelect != null) {
      viewer.setSelection(new StructuredSelection(toSelect), true);
    }
  }

  /**
   * @return Copies of the entries, in an array of the entries' type.
   */
  @SuppressWarnings("unchecked")
  public PersistentObject[] getTableEntries() {
    T[] array = (T[]) Array.newInstance(type, entries.size());
    for (int i = 0; i < array.length; i++) {
      array[i] = (T) entries.get(i).clone();
    }
    return array;
  }

  /**
   * @param newEntries The entries to show, may be null for none.
   */
  @SuppressWarnings("unchecked")
  public void setTableEntries(PersistentObject[] newEntries) {
    entries.clear();
    if (newEntries != null) {
      for (PersistentObject entry : newEntries) {
        entries.add((T) entry.clone());
      }
    }
    entriesChanged(null);
  }

  /**
   * Called after an entry was removed.
   *
   * @param removed The removed entry.
   */
  protected void entryRemoved(T removed) {
    // Nothing else depends on the entries by default.
  }

  /**
   * @param entry The entry to edit, null for a new one.
   * @return The new or edited entry, null when the user cancelled.
   */
  protected abstract T editEntry(T entry);

  /**
   * @param entry An entry.
   * @return The texts of its row.
   */
  protected abstract String[] getColumnTexts(T entry);

  /**
   * Gives the column texts of the entries.
   */
  private class EntryLabelProvider extends LabelProvider implements ITableLabelProvider {
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getColumnText(Object element, int columnIndex) {
      return getColumnTexts((T) element)[columnIndex];
    }
  }
}
