/*
 * Edits cells of a SQL Server table by loading an XML file the user picks. setCellValue reads the
 * whole file as a string. It then either stages the value in the pending new row or writes it with
 * an UPDATE keyed by the row's key values, and mirrors it into the data model.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.DatabaseException;
import ro.dalvetec.db.EditableTableModel;
import ro.dalvetec.db.TableType;
import ro.dalvetec.db.core.MessagePresenter;
import ro.dalvetec.db.nxd.NativeXmlSession;

/**
 * Table model whose cells are filled with the content of XML documents.
 */
public class XmlCellTable extends EditableTableModel{

  private SQLServerSession session;
  
  /**
   * 
   * @param tableName Table name
   * @param session parent session
   * @param cat catalog
   * @param tableType type
   * @param mp message presenter
   * @param primKeys primary keys
   * @throws SQLException
   * @throws DatabaseException
   */
  public XmlCellTable(String tableName, NativeXmlSession session, 
      String cat, TableType tableType,
      MessagePresenter mp, String[] primKeys) 
          throws SQLException, DatabaseException {
    super(tableName, session, cat, tableType, 
        mp, primKeys);
    // The cast requires a SQLServerSession; any other NativeXmlSession makes construction throw
    // ClassCastException.
    this.session = (SQLServerSession) session;
  }

  @Override
  public boolean setCellValue(int row, int col) throws SQLException, IOException {
    String fileName = session.getDialogsProvider().chooseFile("xml", messages.getMessage("XML_Document"));
    if (fileName == null) {
      return false;
    }
    
    String stringValue = DBUtil.readFile(fileName);
    // A row index equal to the row count is the extra insertion row, for example index 3 in a
    // 3-row table. Its value is only staged in newRowData and is not written here.
    if (row == dataModel.getRowCount()) {
      newRowData[col] = stringValue;
      fireTableCellUpdated(row, col);
    } else {    
      String columnName = this.dataModel.getColumnName(col);
      String update = "UPDATE " + this.dataModel.getTableName() 
        + " SET " + columnName + "=? "
        + "WHERE " + this.dataModel.getWhereClause();
      
      PreparedStatement prep = session.getJdbcConnection().prepareStatement(update);    
      try {
        prep.setString(1, stringValue);
        // Key values fill the parameters from index 2 onward, after the XML value at index 1.
        this.dataModel.setKeyParameters(prep, 2, row);
        
        prep.executeUpdate();    
      } finally {
        prep.close();
      }
      // The model is updated only after executeUpdate succeeds, so a failed update leaves the
      // displayed value unchanged.
      this.dataModel.setValueAt(stringValue, row, col);
    }
    
    return true;
  }



}
