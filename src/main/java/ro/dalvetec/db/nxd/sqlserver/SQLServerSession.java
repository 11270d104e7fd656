/*
 * Adapts the native XML session to SQL Server. It runs XQuery through XQueryExecutor and wraps the
 * XML first column of the result in a cursor, and it lists schema collections and their namespaces
 * from the sys catalog views, which the tree nodes in this package use to build their children.
 * getInputStream sends locators whose first segment is "SCHEMA" to loadSchemaComponent, which
 * fetches the component with xml_schema_namespace and pretty-prints it; any other locator goes to
 * the parent session.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.DatabaseException;
import ro.dalvetec.db.EditableTableModel;
import ro.dalvetec.db.TableType;
import ro.dalvetec.db.XQueryExecutor;
import ro.dalvetec.db.context.ConnectionContext;
import ro.dalvetec.db.nxd.BuiltInFunctionProvider;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NativeXmlSession;
import ro.dalvetec.db.nxd.XmlSchemaCollectionInfo;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.nxd.results.ResultCursorBase;
import ro.dalvetec.db.nxd.results.ResultSetCursor;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.ContainerBase;
import ro.dalvetec.engine.options.XQueryOptions;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;

/**
 * SQL Server class session
 *
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class SQLServerSession extends NativeXmlSession{
  
  static private Logger LOG = Logger.getLogger(SQLServerSession.class.getName());

  /**
   * Provider for the SQL Server specific XQuery functions.
   */
  private SqlServerFunctionProvider builtInFunctionProvider = null;
  
  
  public SQLServerSession(DBConnectionInfo connInfo, ConnectionContext ctx) {
    super(connInfo, ctx);
  }

  @Override
  protected ContainerBase createNode(String name) {
    return new SqlServerNodeFactory(this, name);
  }

  @Override
  public ResultCursorBase evaluateXQueryAsResultSet(
    String xquery,
    String schemaPath,
    HashMap parameterMap,
    String baseFolder,
    String moduleLocation,
    boolean isStreaming,
    XQueryOptions xqueryOpts) throws TransformerException {

    try {
      checkRawConnection(rawConnection);

      if (LOG.isDebugEnabled()) LOG.debug( "XQuery to execute: " + xquery );
      String[] params = new String[0];
      if (parameterMap != null)
        params = (String[]) parameterMap.values().toArray(new String[0]);

      // Parameter values are passed in the iteration order of the map's values; the keys are not
      // used.
      ResultSet rs = XQueryExecutor.execute(xquery, this, params, schemaPath).getResultSet();
      ResultSetMetaData md = rs.getMetaData();
      // With zero columns the statement warnings are logged and null is returned rather than a
      // cursor.
      if (md.getColumnCount() > 0) {
        int type = md.getColumnType(1);
        String typeName = md.getColumnTypeName(1);        
        if (LOG.isDebugEnabled()) LOG.debug( "Column Type: " + type + " Name " + typeName );
        
        // Both checks must hold: the first column's type name must be XML, ignoring case, and its
        // JDBC type code must match isXmlColumnType for the active driver. Any other result, such
        // as an INT first column, ends in the TransformerException below.
        if ("XML".equalsIgnoreCase(typeName) && isXmlColumnType(type))
          return new ResultSetCursor(rs) {
            @Override
            public String readValue(ResultSet rs) throws SQLException {
              return rs.getString(1);
            }
          };
        else
          throw new TransformerException("Invalid XQuery result: java.sql.ResultSet columns:" + md.getColumnCount() + " 1:" + typeName);
      } else {
        LOG.warn("Empty result set. No columns ");
        logWarnings(rs.getStatement().getWarnings());
        return null;
      }
    } catch (SQLException e) {
      // SQL, connection and database failures are all rethrown as TransformerException, the only
      // checked exception this method declares.
      throw new TransformerException(e);
    } catch (ConnectionException e) {
      throw new TransformerException(e);
    } catch (DatabaseException e) {
      throw new TransformerException(e);
    }
  }  
  
 
/**
 * Joins sys.xml_schema_collections to sys.schemas on schema_id, with both views qualified by the
 * db catalog. Each row becomes an XmlSchemaCollectionInfo built from the collection id, the schema
 * name and the collection name, in that order, which is why column 3 is read before column 2.
 */
public List getXmlSchemas(String db, String schema) throws SQLException {
  DatabaseMetaData md = getJdbcConnection().getMetaData();
  StringBuffer sb = new StringBuffer(
      "select x.xml_collection_id, x.name, y.name ");
  sb.append(
      "from ");
  sb.append(DBUtil.qualifiedName(db, "sys", "xml_schema_collections", md)).append(" as x, ");
  sb.append(DBUtil.qualifiedName(db, "sys", "schemas",md)).append(" as y ");
  sb.append("where x.schema_id = y.schema_id and y.name=?");
  PreparedStatement pstmt = jdbcConnection.prepareStatement(sb.toString());
  List l = new ArrayList();
  try {
    if (schema != null) {
      pstmt.setString(1, schema);
    }
    ResultSet rs = pstmt.executeQuery();
    while (rs.next()) {
      l.add(new XmlSchemaCollectionInfo(rs.getString(1), rs.getString(3), 
          rs.getString(2), null, null));
    }
  } finally {
    // Closing the statement in finally also closes the result set read above, per JDBC, even when
    // reading fails.
    pstmt.close();
  }
  return l;
}

/**
 * Lists the namespaces registered in one collection by joining sys.xml_schema_collections to
 * sys.xml_schema_namespaces. The schema argument is bound to xml_collection_id, so callers pass
 * the collection id, as XmlSchemaFolder does. Each namespace name becomes an
 * XmlSchemaComponentInfo with its other fields null.
 */
public List getXmlSchemaComponents(String db, String schema) throws SQLException {
  DatabaseMetaData md = getJdbcConnection().getMetaData();
  StringBuffer sb = new StringBuffer("select y.name ");
  sb.append("from ");
  sb.append(DBUtil.qualifiedName(db, "sys", "xml_schema_collections", md)).append(" as x, ");
  sb.append(DBUtil.qualifiedName(db, "sys", "xml_schema_namespaces", md)).append(" as y ");
  sb.append("where x.xml_collection_id = y.xml_collection_id ");
  sb.append("and x.xml_collection_id=?");
  List l = new ArrayList();
  PreparedStatement pstmt = jdbcConnection.prepareStatement(sb.toString());
  try {
    pstmt.setString(1, schema);
    ResultSet rs = pstmt.executeQuery();
    while (rs.next()) {
      l.add(new XmlSchemaComponentInfo(rs.getString(1), null, 
          null, null));
    }
  } finally {
    pstmt.close();
  }
  return l;
}  
/**
 * Loads an XML schema component from the server and returns it indented.
 * An empty stream is returned when the component does not exist.
 */
InputStream loadSchemaComponent(String db, String schema, String
    xmlSchemaCollection, String localName) throws SQLException{
  
  // Starts as an empty stream, so a missing component yields zero bytes rather than null.
  InputStream f = new ByteArrayInputStream(new byte[0]);
  StringBuffer stmt = new StringBuffer();
  // The query runs as dynamic SQL through exec so that USE can switch to db first, and quotes
  // inside the exec string must be doubled. For Sales, dbo, Orders and urn:a the text is exec (
  // 'USE [Sales]\nSELECT xml_schema_namespace(N''dbo'',N''Orders'',N''urn:a'')').
  stmt.append("exec ( '");
  stmt.append("USE [").append(escapeIdentifier(db)).append("]\n");
  stmt.append("SELECT xml_schema_namespace("+
      "N''"+escapeLiteral(schema)+"'',N''"+escapeLiteral(xmlSchemaCollection)+"'',N''"+escapeLiteral(localName)+"'')");
  stmt.append("')");
  Statement statement = jdbcConnection.createStatement();
  try {
    ResultSet rs = statement.executeQuery(stmt.toString());
    if(rs.next()){
      String schemaText = rs.getString(1);
      // indent the schema
      try {
        // Pretty-printing is best effort: on PrettyPrintException the warning is logged and the
        // unformatted text is kept.
        schemaText = PrettyPrinter.format(new StringReader(schemaText), "");
      } catch (PrettyPrintException e) {
        LOG.warn(e, e);
      }
    
      try {
        f = new ByteArrayInputStream(schemaText.getBytes("UTF8"));
      } catch (UnsupportedEncodingException e) {
        f = new ByteArrayInputStream(schemaText.getBytes());
      }
    
    }
    else{
      String xsn = schema+"/"+xmlSchemaCollection+"/"+localName;
      LOG.error("The component should exist : "+xsn);
    }
  } finally {
    statement.close();
  }
  return f;
}

/**
 * Escapes a value for an N'' literal nested in the exec ( '...' ) string.
 */
private static String escapeLiteral(String value) {
  // Each quote becomes four. The exec string halves them to two, and the N'' literal then reads
  // one, so O'Brien is written as O''''Brien.
  return String.valueOf(value).replace("'", "''''");
}

/**
 * Escapes a database name for a bracketed identifier nested in the exec ( '...' ) string.
 */
private static String escapeIdentifier(String value) {
  // A ] is doubled for the bracketed identifier, and a quote is doubled once for the exec string,
  // so a]b'c becomes a]]b''c.
  return String.valueOf(value).replace("]", "]]").replace("'", "''");
}

@Override
public InputStream getInputStream(NXDLocator locator) throws IOException {
  // Schema locators carry "SCHEMA", the database, the schema and the collection as segments 0 to
  // 3, and the namespace as localName.
  List pathSegments = (List) locator.pathSegments;
  if("SCHEMA".equals(pathSegments.get(0))){
    String db = (String) pathSegments.get(1);	  
    String schema = (String) pathSegments.get(2);
    String xmlSchemaCollection = (String) pathSegments.get(3);
    try {
      return loadSchemaComponent(db, schema, xmlSchemaCollection, locator.localName);
    } catch (SQLException e) {
      if(LOG.isDebugEnabled()) LOG.debug(e, e);
      throw new IOException(e.getMessage(), e);
    }
  }
  else
    return super.getInputStream(locator);
}

@Override
public byte[] getBytes(Object object) throws IOException {
  if (object != null) {
    // A non-null value is turned into text with String.valueOf, formatted and encoded as UTF-8,
    // falling back to the platform encoding. A null value is left to the parent session.
    String s = PrettyPrinter.formatText(String.valueOf(object));

    try {
      return s.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      return s.getBytes();
    }
  } else {
    return super.getBytes(object);
  }
}

@Override
protected EditableTableModel createTableModel(String tableName, String catalog, TableType type, String[] primKeys, List fks) throws SQLException, DatabaseException {
  // Every table opened in this session is edited through XmlCellTable; the foreign key list is not
  // passed on.
  return new XmlCellTable(tableName, this, catalog, type, 
    getDBMessagePresenter(), primKeys);
}

  
  /**
   * Returns the SQL Server function provider, creating it on first use.
   */
  @Override
  public BuiltInFunctionProvider getBuiltInFunctionProvider() {
    if(builtInFunctionProvider == null) {
      builtInFunctionProvider = new SqlServerFunctionProvider();
    }
    
    return builtInFunctionProvider;
  }


  /**
   * Check for XML column   
   */
  private boolean isXmlColumnType(int type) {
    // -16 and -1 are the java.sql.Types codes LONGNVARCHAR and LONGVARCHAR. driverType 4 expects
    // the first, and every other driver type expects the second.
    if (driverType == 4) {
      return type == -16;
    }
    return type == -1;
  }  
  
}
