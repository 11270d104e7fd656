package ro.dalvetec.ui.application;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A scroll pane for a table, painting the space below the rows as the table's background.
 */
public class TableScrollPane extends JScrollPane {

  /**
   * @param table The table.
   */
  public TableScrollPane(JTable table) {
    super(table);
    Color background = table.getBackground();
    getViewport().setBackground(background);
  }
}
