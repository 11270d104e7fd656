package ro.dalvetec.svn.wc.merge.ui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Lists conflicted files with the resolution chosen for each.
 */
class ConflictTable extends JTable {
  /**
   * Internationalized messages.
   */
  private static final Messages messages = MessagesProvider.getMessages();
  /**
   * The message keys of the resolutions, by resolution.
   */
  private static final String[] RESOLUTION_KEYS = {"Unresolved", "Keep_incoming", "Keep_outgoing", "Edited"};
  /**
   * The items listed.
   */
  private ConflictItem[] items = new ConflictItem[0];
  /**
   * The model.
   */
  private final AbstractTableModel model = new AbstractTableModel() {
    @Override
    public int getRowCount() {
      return items.length;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int column) {
      return messages.getTranslation(column == 0 ? "File" : "Resolution");
    }

    @Override
    public Object getValueAt(int row, int column) {
      return column == 0 ? items[row].getLocalFile().getPath()
          : messages.getTranslation(RESOLUTION_KEYS[items[row].getResolution()]);
    }
  };

  /**
   * Constructor.
   */
  ConflictTable() {
    setModel(model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getColumnModel().getColumn(0).setPreferredWidth(400);
  }

  /**
   * @param items The items to list.
   */
  void setItems(ConflictItem[] items) {
    this.items = items;
    model.fireTableDataChanged();
  }

  /**
   * @return The items listed.
   */
  ConflictItem[] getItems() {
    return items;
  }

  /**
   * @param row A row.
   * @return The item of the row.
   */
  ConflictItem getItem(int row) {
    return items[row];
  }

  /**
   * Chooses a resolution for every item.
   *
   * @param resolution The resolution, as {@link ConflictItem} numbers them.
   */
  void resolveAll(int resolution) {
    for (ConflictItem item : items) {
      item.setResolution(resolution);
    }
    model.fireTableDataChanged();
  }

  /**
   * Chooses a resolution for the item of a row.
   *
   * @param row The row.
   * @param resolution The resolution, as {@link ConflictItem} numbers them.
   */
  void markResolved(int row, int resolution) {
    items[row].setResolution(resolution);
    model.fireTableRowsUpdated(row, row);
  }
}
