/*
 * Adapts the generic result-set table model to Oracle queries in two ways. When the query selects
 * ROWID first, every column index from callers is shifted by rowIdOffset before reaching the
 * superclass, which hides that column. ROWID then serves as the update key, and setKeyParameter
 * binds it when rows are changed. Columns whose indexes are in xmlColumns are read as CLOBs with
 * their own value cache and written through XMLType(?) with setStringForClob. Column 0 is never
 * shifted.
 */
package ro.dalvetec.db.nxd.oracle;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;

import org.apache.log4j.Logger;

import ro.dalvetec.db.DbHelper;
import ro.dalvetec.db.ResultSetModel;
import ro.dalvetec.db.TableName;
import ro.dalvetec.db.b.SessionContext;
import ro.dalvetec.db.core.Options;
import ro.dalvetec.io.IoUtil;
import ro.dalvetec.util.IntParser;

public class OracleResultSetModel extends ResultSetModel
{
    private static Logger logger
             = Logger.getLogger(OracleResultSetModel.class.getName());
    
    /**
     * Xml columns list.
     */
    private List xmlColumns;
    
    /**
     * True when the select query has the rowid column.
     */
    private boolean hasRowId = false;
    
    /**
     * If the query has rowid column then the column indexes are
     * shifted. The offset is 1.
     */
    private int rowIdOffset = 0;
    
    /**
     * The column names detected by the super constructor.
     */
    private String[] savedColumnNames = null;
    
    /**
     * Constructor.
     * 
     * @param resultSet The result set.
     * @param context Session context.
     * @param options Options.
     * @param tableName Table name.
     * @param query The select query used to obtain the result set.
     * @param prefetch Prefetch.
     * @param xmlColumns A list containing the indexes of the xml columns.
     * @throws SQLException If it fails.
     */
   public OracleResultSetModel(
            ResultSet resultSet, SessionContext context, 
            Options options, TableName tableName, String query,
            int prefetch, List xmlColumns)
            throws SQLException {
      super(resultSet, context, options, tableName, query, prefetch);
      this.xmlColumns = xmlColumns;
      
                  
      // Detection is a plain text match on the upper-cased query, so "select rowid, t.* from t"
      // sets the offset to 1, while "select rowid ,x from t" leaves it at 0.
      hasRowId = query.toUpperCase().indexOf("ROWID,") != -1;
      rowIdOffset = hasRowId ? 1 : 0;
      // The names found by the super constructor are kept here because the rowid branch of
      // detectUpdateKey below replaces columnNames with the single key name "ROWID"; getColumnType
      // swaps these names back in temporarily.
      savedColumnNames = this.columnNames;
      
      // Redetect update key for tables with rowid..
      detectUpdateKey(tableName, query);
  }
  
  
   @Override
   protected void detectUpdateKey(
           TableName tableName, String query) throws SQLException {
       // Without a given table name, the table must come from driver metadata for column 1. When
       // that is empty the update key is cleared and errorMessage explains why, which leaves the
       // model without a key.
       if (tableName == null) {
           String table = metaData.getTableName(1);         
           if (table == null || table.trim().length() == 0) {
               columnIndexes = null;
               columnNames   = null;
               errorMessage = "No support in Oracle JDBC driver for detecting" 
                              + " the table name.";
               return;
           }
       }

       errorMessage = null;
       
       // With ROWID present the key is underlying column 1 under the name "ROWID", and
       // qualifiedTable is built either from the given TableName or from column 1's catalog,
       // schema and table metadata.
       if (hasRowId) { 
           try {
               this.columnNames = new String[] {"ROWID"};
               this.columnIndexes = new int[]{1};
               
               if (tableName != null) {
                   qualifiedTable = DbHelper.buildTableName(tableName.getCatalog(), 
                           tableName.getSchema(),
                           tableName.getName(),
                           sqlQuery);
               } else {
                   String catalog = metaData.getCatalogName(1);
                   String schema  = metaData.getSchemaName(1);
                   String table = metaData.getTableName(1);

                   qualifiedTable = DbHelper.buildTableName(
                           catalog, schema, table, sqlQuery);
                 }
           } catch (Exception e) {
               // A failure here is kept in errorMessage and logged, and the constructor still
               // completes.
               errorMessage = e.getMessage();
               logger.error("Unable to detect the update key due to: " + errorMessage);
           }          
       } else {
           super.detectUpdateKey(tableName, query);
       }
    }

   
    @Override
    public Object getValueAt(int row, int column) {
        // xmlColumns holds indexes in the caller's numbering, so the test uses column before the
        // rowid shift, while the cache key and the JDBC read use the shifted index.
        if (xmlColumns != null && xmlColumns.contains(IntParser.valueOf(column))) {
            try {
                Object value = null;
                // Keys have the form "row,column" in underlying numbering, e.g. row 3, column 2
                // with a rowid gives "3,3".
                String key = new StringBuffer().append(row).append(',')
                             .append(column + rowIdOffset).toString();
                value = preloadedValues.get(key);
                if (value == null) {
                    value = cachedValues.get(key);
                    // A key stored with a null value means the cell was already read as SQL NULL,
                    // so null is returned without touching the cursor again.
                    if (value == null && cachedValues.containsKey(key)) {
                        return null;
                    }
                }
                if (value == null) {
                        // Model rows are 0-based and JDBC rows 1-based, so model row 3 is cursor
                        // row 4.
                        resultSet.absolute(row + 1); 
                        value = DbHelper.getRowValue(resultSet, column + rowIdOffset, getColumnType(column));
                        
                }
                // Values found in preloadedValues are copied into cachedValues as well, so later
                // lookups for this key never hit the database.
                cachedValues.put(key, value);
                return value;
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e, e);
                }
                if (e instanceof SQLException) {
                    lastException = (SQLException)e;
                }
                // On any failure the cell shows the translated "Error" text, and an SQLException
                // is kept in lastException.
                return messages.translate("Error");
            }
        } else {
            // row 0 is the insertion row marker
            if (column == 0) {
                return super.getValueAt(row, column);
            } else {
                return super.getValueAt(row, column + rowIdOffset);
            }
        }
    }
    
  @Override
  public Object getClobValue(int row, int column) {
    if (xmlColumns != null && xmlColumns.contains(IntParser.valueOf(column))) {
      try {
        Object value = null;
        String key = new StringBuffer().append(row).append(',')
                     .append(column + rowIdOffset).toString();
        // Unlike getValueAt, this path checks only preloadedValues and stores nothing, so each
        // call without a preloaded value reads the CLOB again in full.
        value = preloadedValues.get(key);
        if (value == null) {
          resultSet.absolute(row + 1);
          final Clob clob = (Clob) resultSet.getObject(column + rowIdOffset);
          if (clob != null) {
          // The whole character stream is read into one String; a SQL NULL CLOB yields null.
          value = IoUtil.readAll(clob.getCharacterStream()).toString();
          } else value = null;            
        }
        return value;
      } catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug(e, e);
        }
        if (e instanceof SQLException) {
          lastException = (SQLException)e;
        }
        return messages.translate("Error");
      }
    } else {
      // row 0 is the insertion row marker
      if (column == 0) {
        return super.getClobValue(row, column);
      } else {
        return super.getClobValue(row, column + rowIdOffset);
      }
    }
  }
    

    
    @Override
    protected void updateCell(int row, Object value, int column) throws SQLException {
        // The first int parameter selects the column type and name, and the third is handed to
        // setKeyParameter as the row. XML columns are written through XMLType(?) with the text
        // bound as a CLOB, and a null value is bound as SQL NULL.
        if (getColumnType(row) == XML_TYPE) {
            String sql = "UPDATE " + getTableName() + " SET " + getColumnName(row)
                         + " = XMLType(?) WHERE " + getKeyCondition();
            OraclePreparedStatement updateStatement = (OraclePreparedStatement)
                                                 connection.prepareStatement(sql);
            try {
                if(value == null)
                  updateStatement.setStringForClob(1, null);
                else
                updateStatement.setStringForClob(1, String.valueOf(value));
                setKeyParameter(updateStatement, 2, column);
                updateStatement.executeUpdate();
            } finally {
                updateStatement.close();
            }
        } else {
            super.updateCell(row, value, column);
        }
    }
    
    @Override
    protected int resolveIndex(int row) throws SQLException {
        // Only the rowid shift is applied before the superclass resolves the index.
        return super.resolveIndex(row + rowIdOffset);
    }
    
    /**
     * The column at position num+1 can be a rowid column or an from xml documents.
     */
    @Override
    public String getColumnName(int num) {
      String name = null;
      if (num == 0) { 
        name = super.getColumnName(num);
      } else {
        name = super.getColumnName(num + rowIdOffset);
      }
      if (xmlColumns != null && xmlColumns.contains(IntParser.valueOf(num))) {
              // An XML column's underlying name is cut to the text between its first and last
              // double quote, so t."DOC" becomes DOC.
              name = name.substring((name.indexOf("\"")+1), name.lastIndexOf("\""));    
      }
      return name;
    }
    
    @Override
    public String getColumnLabel(int num) {
        String label;
        if (xmlColumns != null && xmlColumns.contains(IntParser.valueOf(num))) {
            // XML columns always carry the " [SYS.XMLTYPE]" suffix; other columns except 0 show
            // their driver type name in upper case.
            label = getColumnName(num) + " [SYS.XMLTYPE]"; 
        }else{
          label = getColumnName(num);
          if(num != 0)
          label += " [" + getColumnTypeName(num + rowIdOffset).toUpperCase() + "]";
        }
        return  label;
    }

    @Override
    public int getColumnType(int column) {
        // An XML column whose stored type is still unknown is marked as XML_TYPE once in
        // columnTypes, and later calls return that stored type.
        if (columnTypes[column + rowIdOffset] == UNKNOWN_TYPE 
            && xmlColumns != null && xmlColumns.contains(IntParser.valueOf(column))) {
            
            columnTypes[column + rowIdOffset] = XML_TYPE;
            return columnTypes[column + rowIdOffset];
        } else {
            if (column == 0) {
                return super.getColumnType(column);
            } else {
                // For rowid column
                String[] saved = this.columnNames;
                // savedColumnNames is swapped in for the superclass call because columnNames may
                // hold only the "ROWID" key; finally restores the key names even if the call
                // throws.
                this.columnNames = this.savedColumnNames;
                try {
                    return super.getColumnType(column + rowIdOffset);
                } finally{
                    this.columnNames = saved;
                }
            }
        }
    }
  
    @Override
    public int getColumnCount() {
        // The rowid column is subtracted, so a query selecting ROWID and two columns reports one
        // column fewer than the driver.
        return super.getColumnCount() - rowIdOffset;
    } 

    /**
     * When the query has rowid, the key parameter is the rowid of the row.
     * <p>
     * In normal cases return the value of key column
     */
    @Override
    public void setKeyParameter(PreparedStatement statement, int parameterIndex, int row)
            throws SQLException {
        if(hasRowId) {
            // rowids are used, read the rowid of the row for the update
            try {
                // Model row r is cursor row r + 1, and columnIndexes[0] is the rowid column set by
                // detectUpdateKey. On failure the error is logged and kept in lastException, and
                // the parameter is left unbound.
                resultSet.absolute(row + 1);
                statement.setString(parameterIndex, resultSet.getString(columnIndexes[0]));
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e, e);
                }
                if (e instanceof SQLException) {
                    lastException = (SQLException)e;
                }
            }
        } else {
            super.setKeyParameter(statement, parameterIndex, row);
        }
    }

    @Override
    public Class getColumnClass(int column) {
        Class columnClass = null;
        if (column == 0) {
            columnClass = super.getColumnClass(column);
        } else {
            columnClass = super.getColumnClass(column + rowIdOffset);
        }
        return columnClass;
    }
    
    /**
     * Inserts a row, wrapping the values of the XML columns in XMLType.
     */
    @Override
    public synchronized void insertRow(Object[] row) throws SQLException {
        // Columns 1 to getColumnCount() - 1 are listed, so column 0 is never inserted. For
        // example, with columns A and B where B is XML, the text is "insert into T (A, B) values
        // (?, XMLType(?))", and row[1] and row[2] are bound.
        StringBuffer sql = new StringBuffer();      
        sql.append("insert into ").append(qualifiedTable).append(" (");
        for (int i = 1; i < getColumnCount(); i++) {
          if (i > 1) sql.append(", ");
            sql.append(getColumnName(i));
        }
        
        sql.append(") values (");

        for (int i = 1; i < getColumnCount() ; i ++) {            
          if (getColumnType(i) == XML_TYPE) {
              if (i == 1) { 
                  sql.append("XMLType(?)");
              } else {
                  sql.append(", XMLType(?)");
              }   
          } else {
              if (i == 1) sql.append("?");
              else sql.append(", ?");
          }      
        }       
        sql.append(")");

        OraclePreparedStatement statement = (OraclePreparedStatement)
                   connection.prepareStatement(sql.toString());         
        try {
            for (int i = 1; i < getColumnCount(); i ++) {
                if (getColumnType(i) == XML_TYPE) {
                    // An empty value is bound as SQL NULL, as updateCell does.
                    statement.setStringForClob(i, row[i] == null ? null : String.valueOf(row[i]));
                } else {
                    // The SQL type is looked up in the shifted numbering, while the value and
                    // parameter index use the caller's.
                    statement.setObject(i, row[i], metaData.getSqlType(i + rowIdOffset));
                }
            }
            statement.executeUpdate();
        } finally {
            statement.close();
        }
    }
        
    /**
     * Store value in cache.
     */
    @Override
    protected void storeValue(Object value, int column, int row) {
      // A row above 0 is shifted by rowIdOffset before the value is stored, while row 0 is passed
      // unchanged.
      if(row > 0)
        super.storeValue(value, column, row + rowIdOffset);
      else 
        super.storeValue(value, column, row);
    }
   
    @Override
    protected int columnTypeAt(int column) {
        // The index here is in underlying numbering, so it is shifted back before getColumnType
        // adds the offset again: underlying column 3 with a rowid reads columnTypes[3].
        return getColumnType(column - rowIdOffset);
    }
}
