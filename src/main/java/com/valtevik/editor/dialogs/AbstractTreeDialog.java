package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * A tree of items grouped under categories, with buttons on its right to add, remove, edit and
 * clear items. The subclasses build the tree and do the work of each button.
 *
 * @param <T> The type of the items.
 */
public abstract class AbstractTreeDialog<T> extends Composite {
  /**
   * The translated texts.
   */
  protected static final Messages messages = MessagesProvider.getMessages();
  /**
   * The tree.
   */
  protected StyledTreeViewer treeViewer;
  /**
   * Adds an item, null when there is none.
   */
  protected Button addButton;
  /**
   * Removes the selected items, null when there is none.
   */
  protected Button removeButton;
  /**
   * Edits the selected item, null when there is none.
   */
  protected Button editButton;
  /**
   * Clears the selected item, null when there is none.
   */
  protected Button clearButton;

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param add <code>true</code> for an add button.
   * @param remove <code>true</code> for a remove button.
   * @param edit <code>true</code> for an edit button, also run by a double click.
   * @param clear <code>true</code> for a clear button.
   */
  public AbstractTreeDialog(Composite parent, boolean add, boolean remove, boolean edit, boolean clear) {
    super(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);

    treeViewer = createViewer((getTreeStyle() & SWT.MULTI) != 0);
    treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    treeViewer.setContentProvider(createContentProvider());

    Composite buttons = WidgetFactory.createComposite(this, 1, 0);
    buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    if (add) {
      addButton = createButton(buttons, messages.getTranslation("Add"));
      addButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          Object created = createItem();
          if (created != null) {
            treeViewer.setSelection(new StructuredSelection(created), true);
          }
        }
      });
    }
    if (remove) {
      removeButton = createButton(buttons, messages.getTranslation("Remove"));
      removeButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          removeItems(((IStructuredSelection) treeViewer.getSelection()).toArray());
        }
      });
    }
    if (edit) {
      editButton = createButton(buttons, messages.getTranslation("Edit"));
      editButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          edit();
        }
      });
      treeViewer.addDoubleClickListener(new IDoubleClickListener() {
        @Override
        public void doubleClick(DoubleClickEvent event) {
          if (editButton.isEnabled()) {
            edit();
          }
        }
      });
    }
    if (clear) {
      clearButton = createButton(buttons, messages.getTranslation("Clear"));
      clearButton.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          resetItem(getSelectedItem());
        }
      });
    }
    createOptionsPanel(this);

    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        updateButtons();
      }
    });
    updateButtons();
  }

  /**
   * Edits the selected item and selects the result.
   */
  private void edit() {
    Object edited = editItem(getSelectedItem());
    if (edited != null) {
      treeViewer.setSelection(new StructuredSelection(edited), true);
    }
  }

  /**
   * Enables the buttons that work on an item only while one item, not a category, is selected.
   */
  private void updateButtons() {
    Object selected = getSelectedItem();
    boolean item = selected != null
        && ((ITreeContentProvider) treeViewer.getContentProvider()).getParent(selected) != null;
    for (Button button : new Button[] {removeButton, editButton, clearButton}) {
      if (button != null) {
        button.setEnabled(item);
      }
    }
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A button of the buttons column, as wide as the column.
   */
  protected Button createButton(Composite parent, String text) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    button.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    return button;
  }

  /**
   * @return The first selected element, null when nothing is selected.
   */
  protected Object getSelectedItem() {
    return ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
  }

  /**
   * @param multipleSelection <code>true</code> when several rows may be selected.
   * @return The viewer of the tree, a child of this composite.
   */
  protected abstract StyledTreeViewer createViewer(boolean multipleSelection);

  /**
   * @return The content provider of the tree.
   */
  protected abstract ITreeContentProvider createContentProvider();

  /**
   * @return <code>SWT.MULTI</code> or <code>SWT.SINGLE</code>.
   */
  protected int getTreeStyle() {
    return SWT.SINGLE;
  }

  /**
   * Adds controls under the tree.
   *
   * @param abstractTreeDialog This composite.
   * @return <code>true</code> when controls were added.
   */
  protected boolean createOptionsPanel(AbstractTreeDialog<T> abstractTreeDialog) {
    return false;
  }

  /**
   * @return The created item, or null when the user cancelled.
   */
  protected abstract Object createItem();

  /**
   * @param selectedItem The selected item.
   * @return The edited item, or null when the user cancelled.
   */
  protected abstract Object editItem(Object selectedItem);

  /**
   * @param selectedItem The selected item.
   * @return <code>true</code> when the item was removed from the tree.
   */
  protected boolean resetItem(Object selectedItem) {
    return false;
  }

  /**
   * @param selectedItems The items to remove.
   */
  protected void removeItems(Object[] selectedItems) {
    // Only for the subclasses with a remove button.
  }
}
