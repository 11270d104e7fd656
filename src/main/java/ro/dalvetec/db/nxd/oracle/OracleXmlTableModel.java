package ro.dalvetec.db.nxd.oracle;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

import ro.dalvetec.db.EditableTableModel;
import ro.dalvetec.db.ModelException;
import ro.dalvetec.db.ResultSetWrapper;
import ro.dalvetec.db.RowDataModel;
import ro.dalvetec.db.TableName;
import ro.dalvetec.db.core.Options;
import ro.dalvetec.db.nxd.NxdSession;
import ro.dalvetec.io.IoUtil;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.xml.encoding.EncodingUtil;

/**
 * Table model for XML content that never allows cell edits or row inserts through the grid.
 */
public class OracleXmlTableModel extends EditableTableModel
{
    private OracleSession session;
    
    private static Logger logger
                  = Logger.getLogger(OracleXmlTableModel.class.getName());
    
    public OracleXmlTableModel(
            String query, NxdSession session, String tableType, TableName tableName, 
            Options options, String[] keys, List xmlColumns)
            throws SQLException, ModelException {
        super(query, session, tableType, tableName, options, keys, xmlColumns);
        this.session = (OracleSession)session;
    }
    
    /**
     * Test editing of cell
     * @param row The cell row.
     * @param col The cell column.
     */
    @Override
    public boolean isCellEditable(int row, int col) throws SQLException
    {
        return false;
    }
    
    /**
     * Check if insert is allowed.
     *
     * @return Always false.
     */
    @Override
    public boolean canInsertRow()
    {
        return false;
    }
    
    /** Insert the file into the cell.
     * @param row The cell row.
     * @param col The cell column.
     * @return True if file has been inserted in the cell.
     */
     @Override
     public boolean setCellFromFile(int row, int col) throws SQLException, IOException
     {
         String fileUrl = session.getDialogsProvider()
                                 .selectFile("xml",
                                 messages.translate("XML_Document"));
         if (fileUrl == null) { return false; }
         Reader reader = EncodingUtil.openFileReader(new File(fileUrl));
         String result;
         try {
             result = IoUtil.readAll(reader).toString();
         } finally {
             reader.close();
         }
         // A row index equal to the row count is the insert row, whose values live in cellData
         // rather than in the row model.
         if (row == rowModel.getRowCount()) {
             // The insert row is at last position
             this.cellData[col] = result;
             fireTableCellUpdated(row, col);
         } else {
             rowModel.setValueAt(result, row, col);
         }
         return true;
    }
  
  @Override
  public void fireTableChanged(TableModelEvent e) {
    super.fireTableChanged(e);
    
    // After a change in an XML column, the rows are reloaded. The exception is when the table is
    // insertable and the event starts at the last row, which is the insert row. Both exceptions
    // are logged.
    if((xmlColumns != null && xmlColumns.contains(IntParser.valueOf(e.getColumn()))) && 
        (!isInsertable() || e.getFirstRow() < getRowCount() - 1)){
      try {
          refreshRows();
      } catch (SQLException ex) {
          logger.error(ex, ex);
      } catch(ModelException ex1){
          logger.error(ex1, ex1);
      }
    }
  }


  @Override
  protected RowDataModel createRowModel(
            ResultSetWrapper wrapper, int prefetch) 
            throws SQLException {
        // The row model shares this table's XML column list, so both sides treat the same columns
        // as XML.
        return new OracleResultSetModel(wrapper.getResultSet(), 
        		wrapper.getSessionContext(), options, tableName, query, prefetch, xmlColumns);
    }
  
   @Override
   public String getSelectSql() {  
    // The visible select SQL drops "ROWID," in exactly these two casings.
    return super.getSelectSql().replaceAll("ROWID,", "").replaceAll("rowid,", "");
}
}
