package ro.dalvetec.db.nxd.oracle;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.db.DBUtils;
import ro.dalvetec.db.model.ColumnNode;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.db.model.TableNode;
import ro.dalvetec.util.IntParser;

/**
 * The rowid table model.
 */
public class RowIdTableModel extends TableNode {

  /**
   * Filled as a side effect of getColumnExpression while a select is built and cleared at the
   * start of each getSelectSql. It therefore describes only the last statement built, and
   * getXmlColumnIndexes returns this same list.
   */
  private List<Integer> xmlColumnIndexes = new ArrayList<Integer>(1);
  /**
   * These flags are switched off while alternative SQL forms are built and switched back on
   * afterwards, so the SQL produced depends on them at call time.
   */
  private boolean rowIdEnabled = true;
  private boolean xmlQueryEnabled=true;
  /**
   * Constructor.
   * @param parent     The parent node.
   */
  public RowIdTableModel(
          NodeRef parent, 
          String query, 
          String catalog, 
          String schema, 
          String table) {
    super(parent, query, catalog, schema, table);
  }

  
  @Override
  public String getSelectSql(boolean distinct, boolean id) {
    
    // With id set, the select without ROWID is returned and distinct is ignored.
    if(id) {
      return getRowIdSelectSql();
    }
    xmlColumnIndexes.clear();
    String ret =  super.getSelectSql(distinct,false);
    if(xmlQueryEnabled){
      // The alias x is appended to the end of the statement whenever an XML column was emitted,
      // matching the x. prefix from getColumnExpression.
      if(xmlColumnIndexes.size() > 0) {
        ret += " x";
      }
    }
    return ret;
  }
  
  /**
   * @return the select sql without the ROWID column.
   */
  public String getRowIdSelectSql() {
    // ROWID is omitted for this one build only.
    rowIdEnabled = false;
    String ret = getSelectSql(false,false);
    rowIdEnabled = true;
    return ret;
  }

  @Override
  protected String getColumnList(){
    String  ret=super.getColumnList();
    if(rowIdEnabled) {
      // ROWID becomes the first column, e.g. "A,B" gives "ROWID,A,B", which shifts every other
      // column by one.
      ret = "ROWID,"+ret;
    }
    return ret;
  }
  
  /**
   * Get the column expression. XML columns are read through getClobVal().
   */
  @Override
  protected String getColumnExpression(ColumnNode column, 
          int index,
          DatabaseMetaData meta) throws SQLException {
    String ret = "";
    String after = "";
    if(xmlQueryEnabled){
      // An XML or XMLTYPE column DOC becomes x.DOC.getClobVal(), with the name quoted by DBUtils,
      // and its index is recorded.
      if("XML".equals(column.getTypeName()) || "XMLTYPE".equals(column.getTypeName())) {
        ret ="x.";
        after=".getClobVal()";
        xmlColumnIndexes.add(IntParser.valueOf(index));
      }
    }
    ret += DBUtils.quoteIdentifier(column.getColumnName(), meta);
    return ret + after;
  }


  /**
   * @return returns the xml columns indexes.
   */
  @Override
  public List<Integer> getXmlColumnIndexes() {
    return xmlColumnIndexes;
  }

  
  /**
   * The count SQL is built without the ROWID column and the XML functions.
   */
  @Override
  public String getCountSql(){
    String ret;
    try{
      // Both flags are restored in finally, so a failure in the superclass still leaves the model
      // in its normal state.
      rowIdEnabled = false;
      xmlQueryEnabled=false;
      ret = super.getCountSql();
    }finally{
      rowIdEnabled = true;
      xmlQueryEnabled=true;
    }
    return ret;
  }

  /**
   * The FROM SQL is built without the ROWID column and the XML functions.
   */
  @Override
  public String getFromSql(){
    String ret;
    try{
      xmlQueryEnabled=false;
      rowIdEnabled = false;
      ret =  super.getFromSql();
    }finally{
      rowIdEnabled = true;
      xmlQueryEnabled=true;
    }
    return ret;    
  }
}
