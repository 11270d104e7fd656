/*
 * Oracle XML DB session that maps the generic session operations onto SQL. XQuery is wrapped in a
 * SELECT XMLQUERY ... FROM DUAL statement whose CLOB column is read row by row. Locators whose
 * first path item is SCHEMA are read from SYS.ALL_XML_SCHEMAS, and those marked RESOURCE are read
 * from and written to RESOURCE_VIEW. Writing buffers bytes in ResourceOutputStream and sends them
 * only when it is closed. Table browsing retries with simpler SELECT statements when the first one
 * fails.
 */
package ro.dalvetec.db.nxd.oracle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dv.util.HexBin;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.db.AbstractDBTableModel;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBQueryException;
import ro.dalvetec.db.DBUtils;
import ro.dalvetec.db.SQLTableModel;
import ro.dalvetec.db.TableIdentifier;
import ro.dalvetec.db.connection.ConnectionContext;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.model.ConnectionException;
import ro.dalvetec.db.model.ContainerBase;
import ro.dalvetec.db.model.TableNode;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.db.nxd.XmlSchemaComponent;
import ro.dalvetec.db.nxd.results.ResultCursorBase;
import ro.dalvetec.db.nxd.results.ResultSetCursor;
import ro.dalvetec.engine.xquery.XQueryOptions;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintUtil;
import ro.dalvetec.io.FilterOutputStreamBase;
import ro.dalvetec.io.IOUtil;

/**
 * Oracle connection session.
 * 
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED,fields=SkipLevel.NOT_SPECIFIED,methods=SkipLevel.PUBLIC)
public class OracleSession extends NXDSession {
  private static final Logger LOGGER = Logger.getLogger(OracleSession.class.getName());
  
  /**
   * Creates the Oracle session.
   * 
   * @param connectionInfo     The connection information to be used to open the parent.
   * @param connectionContext  The connection context.
   */
  public OracleSession(DBConnectionInfo connectionInfo,ConnectionContext connectionContext){
    super(connectionInfo,connectionContext);
  }

  @Override
  protected ContainerBase createSessionHelper() {
     return new OracleSessionHelper(this,"");
  }

  /**
   * @param desc the Oracle object.
   */
  @Override
  public byte[] getBytes(Object desc) throws IOException {
    byte[] ret = null;
    // CLOB values are read as characters and re-encoded as UTF-8; any other descriptor type goes
    // to the superclass.
    if (desc instanceof Clob) {
      Clob xmlDocument = (Clob)desc;
      try {
        ret = IOUtil.readFully(xmlDocument.getCharacterStream()).toString().getBytes("UTF8");
      } catch (SQLException e) {
        throw new IOException(e.getMessage());
      }
    } else {      
      ret = super.getBytes(desc);
    }
    return ret;
  }
    
  @Override
  public ResultCursorBase evaluateXQueryAsResultSet(final String xquery, String xquerySourceName, HashMap xqueryVariables,
      final String prolog, String waitText, boolean showProlog, XQueryOptions options) throws TransformerException {
    final String sql ;
    ResultSet resultSet;
    try{
      checkRawConnection(connectionInfo);
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("XQuery to execute: " + xquery);
      }
      //Each time convert the result to a string.
      sql = "SELECT XMLQUERY('" + xquery.replace("'", "''") + "' returning content).getClobVal() FROM DUAL";      
      resultSet = AbstractDBTableModel.create(sql,this,new String[0], xquerySourceName).getResultSet();
      // When the statement yields no columns, pending statement warnings are reported and null is
      // returned instead of a cursor.
      if(resultSet.getMetaData().getColumnCount()>0){
        ResultCursorBase cursorResult =  new ResultSetCursor(resultSet){
          @Override
          public String readValue(ResultSet resultSet)throws SQLException{
            String ret="";
            // Each row's first column holds the serialized result; a SQL NULL becomes an empty
            // string, and a read failure is rethrown as SQLException.
            Clob xmlDocument =(Clob) resultSet.getObject(1);
            if(xmlDocument!=null){
              try {
                ret = IOUtil.readFully(xmlDocument.getCharacterStream()).toString();
              } catch (IOException e) {
                throw new SQLException(e.getMessage());
              }
            }
            
            return ret;
          }
        };
        
        return cursorResult;
      }
      LOGGER.warn("Empty result set. No columns ");
      handleWarnings(resultSet.getStatement().getWarnings());
      return null;
      }catch(SQLException e){
        // Every SQL, connection and query failure reaches the caller as a TransformerException
        // wrapping the cause.
        throw new TransformerException(e);
      } catch (ConnectionException e) {      
        throw new TransformerException(e);
      } catch (DBQueryException e) {
        throw new TransformerException(e);
      }
  }
  
  /**
   * Return the list of loaded XML schemas for this XML Repository. 
   * @return the list of loaded XML schemas. This is a list of XmlSchemaComponent objects.
   * @throws SQLException when some problem occurred creating the list of Loaded XSD
   * components. 
   */ 
  public List getXmlSchemaComponents() throws SQLException{
    List schemaComponentsList = new ArrayList();
    
    Statement crtStm = jdbcConnection.createStatement();
    
    try {
      // LOCAL tells whether the schema is local to the user ("YES") or global; only LOCAL and the
      // URL are read.
      ResultSet   rs = crtStm.executeQuery("SELECT SYS.ALL_XML_SCHEMAS.LOCAL, SYS.ALL_XML_SCHEMAS.SCHEMA_URL FROM SYS.ALL_XML_SCHEMAS");
      while(rs.next()){
        final String target = null;
        final String name = null;
        final String namespace = null;
        final String publicId = null; 
        final String systemId = null;
        boolean fileType = false;
        String xmlSchemaLocal = rs.getString(1);
        if("YES".equalsIgnoreCase(xmlSchemaLocal)){
          fileType = true;
        
        }
        String schemaUrl = rs.getString(2);
        // Only the schema URL and the local flag are filled; target, name, namespace, public and
        // system ids stay null.
        XmlSchemaComponent xmlSchemaItem = new XmlSchemaComponent(schemaUrl, 
                target, name, namespace, null, publicId, fileType, systemId);
        schemaComponentsList.add(xmlSchemaItem);
      }
    } finally {
      crtStm.close();
    }
        
    return schemaComponentsList;
  }


  
  @Override
  public InputStream getInputStream(NXDLocator locator) throws IOException {
    InputStream is = null;
    if(locator.pathItems.size() > 0) {
      //First item (e.g. SCHEMA) is the document type
      String type = (String) locator.pathItems.get(0);
      // SCHEMA locators need a second path item, parsed as a boolean ("true" in any case gives
      // true, anything else false), which selects local versus global schemas.
      if("SCHEMA".equals(type)) {
        boolean isFile = Boolean.valueOf((String) locator.pathItems.get(1)).booleanValue();
        String url = locator.location;
        try {
          is = OracleSession.getSchemaStream(jdbcConnection, url, isFile);
        } catch (SQLException e) {
          throw new IOException(e.getMessage(), e);
        }
      }
      else {
        // Types other than SCHEMA and RESOURCE are handled by the superclass.
        if("RESOURCE".equals(type)) {
          try {
            is = OracleSession.getResourceStream(jdbcConnection, locator);
          } catch (SQLException e) {
            throw new IOException(e.getMessage());
          }
        }
        else {
          is = super.getInputStream(locator);
        }
      }
    }
    else {
      // A locator without path items cannot be typed, so opening fails.
      throw new IOException("Invalid path to open:" + locator.location);
    }
    return is;
  }

  @Override
  protected SQLTableModel createTableModel(
          String query,
          String condition, 
          TableIdentifier tableName,
          String[] masks, List xmlColumns)
          throws SQLException,DBQueryException {
    return new OracleXmlTableModel(
            query, this, condition, tableName, getDBMessagePresenter(), masks, xmlColumns);
  }

  @Override
  public SQLTableModel createSQLTableModel(TableNode table) throws SQLException {
    // Three attempts are made in order: the normal select, which for RowIdTableModel includes
    // ROWID; the same select without ROWID; and finally a distinct select opened with no XML
    // column indexes. Each failure moves on to the next attempt.
    SQLTableModel sqlTableModel = null;
    try {
      try {
        sqlTableModel = createTableModelFromSql(
                table.getSelectSql(false,false), 
                table.getXPathExpression(), 
                new TableIdentifier(table.getCatalogName(), table.getSchemaName(), table.getTableName()), 
                new String[0], table.getXmlColumnIndexes());
      } catch (SQLException oe) {
        try {
          //Try again without the ROWID column.
          sqlTableModel = createTableModelFromSql(
                  ((RowIdTableModel)table).getRowIdSelectSql(),
                  table.getXPathExpression(), 
                  new TableIdentifier(table.getCatalogName(), table.getSchemaName(), table.getTableName()), 
                  new String[0], table.getXmlColumnIndexes());
        }catch (SQLException oe1){
          if(LOGGER.isDebugEnabled()){
            LOGGER.debug(oe1, oe1);
          }
          try{
            sqlTableModel = createTableModelFromSql(
                    table.getSelectSql(true, false),
                    table.getXPathExpression(), 
                    new TableIdentifier(table.getCatalogName(), table.getSchemaName(), table.getTableName()), 
                    new String[0/*No masks*/], null/*No XML columns*/);
          } catch (DBQueryException e) {
            throw new SQLException(e.getMessage());
          }
        }
      }
    } catch (DBQueryException e) {
      // A DBQueryException from the first two attempts is logged with a fresh stack trace and
      // rethrown as SQLException.
      LOGGER.error("This should not occur, as we try to open a table that generates a SELECT statement.", new Exception());
      throw new SQLException(e.getMessage());
    }
    return sqlTableModel;
  }
  
  @Override
  public URL createResourceURL(NXDLocator locator) throws MalformedURLException {
    URL url = null;
    try{
      // RESOURCE locators are addressed by their resource path; any other locator uses its raw
      // location.
      boolean isResource = 
        locator.pathItems != null &&
        locator.pathItems.size() > 0 && 
        "RESOURCE".equals(locator.pathItems.get(0));
      final String path = isResource ? locator.getResourcePath() : locator.location;
      url = DBUtils.createURL(getSessionInfo(), path);
      
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("Url created for resource: "+url.toString());
      }
    }catch(MalformedURLException ex){
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("Malformed URL :",ex);
      }
      // A malformed URL is reported to the user and null is returned instead of throwing.
      presentMessage(
          new ErrorMessage(2, 
              "Could not create a custom URL for " +
              "locator " + 
              locator + 
              " " +
              ex.getMessage(),null));
    }
    return url;
  }

  @Override
  public OutputStream getOutputStream(NXDLocator locator) throws IOException {
    OutputStream os = null;
    // Only RESOURCE locators get the buffering resource stream; other non-empty locators go to the
    // superclass, and empty ones fail.
    if(locator.pathItems.size() > 0) {
      if("RESOURCE".equals(locator.pathItems.get(0))) {
        os = new ResourceOutputStream(locator);
      }
      else {
        os = super.getOutputStream(locator);
      }
    }
    else {
      throw new IOException("Invalid path to open:" + locator.location);
    }
    return os;
  }

  
  
  /**
   * Reads the Contents child of the repository resource whose path matches. A missing row throws
   * SQLException, while a row with null contents yields an empty stream.
   */
  static InputStream getResourceStream(Connection jdbcConnection, NXDLocator locator) throws SQLException {
    ByteArrayInputStream baios = null;
    String path = locator.getResourcePath();
    // Everything before the first slash is dropped, so a resource path of x/public/a.xml queries
    // /public/a.xml.
    int firstContentIndex = path.indexOf('/');
    path = path.substring(firstContentIndex);
    
    //We must return something, at least a new empty stream
    baios = new ByteArrayInputStream(new byte[0]);
    PreparedStatement ps = jdbcConnection.prepareStatement("SELECT extract(res,'/Resource/Contents/*').getClobVal() " +
            "FROM RESOURCE_VIEW P " +
            "WHERE " +
            "equals_path(res,?)> 0 ");
    try {
      ps.setString(1, path);
      ResultSet rs = ps.executeQuery(); 
      if(rs.next()) {
        Clob contents = rs.getClob(1);
        if(contents != null) {
          String xmlAsString = null;
          try {
            xmlAsString = IOUtil.readFully(contents.getCharacterStream()).toString();
            // Binary resources store their bytes as hex text inside a binary element in the XDB
            // resource namespace.
            int binaryStartIndex = xmlAsString.indexOf("<binary xmlns=\"http://xmlns.oracle.com/xdb/XDBResource.xsd\">");
            int binaryEndIndex = xmlAsString.indexOf("</binary>");
            byte[] contentBytes = null;
            if(binaryStartIndex != -1 && binaryEndIndex != -1) {
              //the contents is inside a <binary tag, hex encoded
              String hex = xmlAsString.substring(binaryStartIndex + 60, binaryEndIndex);
              contentBytes = HexBin.decode(hex);
              // HexBin.decode returns null for text that is not valid hex; the raw XML, in the
              // platform encoding, is then returned instead.
              if(contentBytes == null) {
                //We will probably fail when writing it, but we will create something useful
                contentBytes = xmlAsString.getBytes();
              }
            }
            else {
              try {
                //Indent
                xmlAsString = PrettyPrintUtil.indent(xmlAsString); 
                // Non-binary contents are indented before being encoded as UTF-8.
                contentBytes = xmlAsString.getBytes("UTF8");
              } catch (UnsupportedEncodingException e) {
                if(LOGGER.isDebugEnabled()) {
                  LOGGER.debug(e, e);
                }
                contentBytes = xmlAsString.getBytes();
              }
            }
          
            baios = new ByteArrayInputStream(contentBytes);
          } catch(IOException e) {
            throw new SQLException(e.getMessage());
          }
        
        }
      }
      else {
        LOGGER.error("The resource requested should exist : " + path);
        // Unlike a schema lookup, a resource lookup with no matching row is an error.
        throw new SQLException("Resource " + path + " does not exists.");
      }
    } finally {
      ps.close();
    }
    return baios;
  }
  
  /**
   * Selects the schema text by URL and the local flag ("YES" or "NO"). Without a matching row only
   * an error is logged and an empty stream is returned.
   */
  static InputStream getSchemaStream(Connection jdbcConnection, String url, boolean isFile) throws SQLException {
    ByteArrayInputStream bais = null;
    //We must return something, at least a new empty stream
    bais = new ByteArrayInputStream(new byte[0]);
    PreparedStatement ps = jdbcConnection.prepareStatement(
                    "SELECT x.SCHEMA.getClobVal() FROM SYS.ALL_XML_SCHEMAS x " +
                    "WHERE LOCAL=? and " +
                    "SCHEMA_URL=?");
    
    try {
      ps.setString(1, isFile ? "YES" : "NO");
      ps.setString(2, url);
    
      ResultSet rs = ps.executeQuery(); 
      if(rs.next()) {
        Clob contents = rs.getClob(1);
        String xmlAsString = null;
        try {
          xmlAsString = IOUtil.readFully(contents.getCharacterStream()).toString();
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
      
        try {
          bais = new ByteArrayInputStream(xmlAsString.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(e, e);
          }
          bais = new ByteArrayInputStream(xmlAsString.getBytes());          
        }
      }
      else {
        LOGGER.error("The component should exist : " + url);
      }
    } finally {
      ps.close();
    }
    return bais;    
  }
  
  /**
   * Handle the output stream corresponding to a resource.
   *
   */
  private class ResourceOutputStream extends FilterOutputStreamBase {
    /**
     * Resource path with everything before the first slash removed, used as the equals_path
     * argument.
     */
    private final String resourceName;
    /**
     * Raw locator location, kept only for the not-found message.
     */
    private final String locator;
    public ResourceOutputStream(NXDLocator locator) {
      // All written bytes collect in memory; nothing reaches the database until close.
      super(new java.io.ByteArrayOutputStream());
      String path = locator.getResourcePath();
      int firstContentIndex = path.indexOf('/');
      resourceName = path.substring(firstContentIndex);
      this.locator = locator.location;
    }
    
    @Override
    public void close() throws java.io.IOException {
      PreparedStatement ps = null;
      PreparedStatement updatePs = null;
      CLOB tmpCLOB = null;
      try {
        // Defaults used when the resource row is not found; otherwise they are replaced by the
        // stored CharacterSet and ContentType values.
        String encoding = "UTF-8";
        String contentType = "text/xml";
        ps = getJdbcConnection().prepareStatement(
                        "select extractValue(res,'/Resource/CharacterSet'), extractValue(res,'/Resource/ContentType') from resource_view p where equals_path(res,?) > 0 "); 
        ps.setString(1, resourceName);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
          encoding = rs.getString(1);
          contentType = rs.getString(2);
        }
        // Reset to null after closing so the finally block does not close it a second time.
        ps.close();
        ps = null;
        
        String updateSql = null;
        // Octet-stream resources replace only the hex text of the binary element; all others
        // replace the element inside Contents.
        if("application/octet-stream".equals(contentType)) {
          updateSql = "UPDATE RESOURCE_VIEW SET res=updateXML(res,'/Resource/Contents/binary/text()',?,'xmlns=\"http://xmlns.oracle.com/xdb/XDBResource.xsd\"') " +
          "WHERE equals_path(res,?)>0";
          
        }
        else {
          updateSql = "UPDATE RESOURCE_VIEW SET res=updateXML(res,'/Resource/Contents/*',?,'xmlns=\"http://xmlns.oracle.com/xdb/XDBResource.xsd\"') " +
          "WHERE equals_path(res,?)>0";
        
        }
        updatePs = getJdbcConnection().prepareStatement(
                updateSql);
        // The new contents are bound through a session-duration temporary CLOB, which is closed
        // and freed after the update, or freed in finally when the update fails.
        tmpCLOB = CLOB.createTemporary(getJdbcConnection(), true, CLOB.DURATION_SESSION);
        tmpCLOB.open(CLOB.MODE_READWRITE);
        Writer tmpClobWriter = tmpCLOB.getCharacterOutputStream();
        String contents = null;
        // Binary bytes are hex-encoded to match how getResourceStream reads them back; text is
        // decoded with the resource's character set.
        if("application/octet-stream".equals(contentType)) {
          contents = HexBin.encode(((ByteArrayOutputStream) out).toByteArray());
        }
        else {
          contents = ((ByteArrayOutputStream) out).toString(encoding);
        }
        tmpClobWriter.write(contents);
        tmpClobWriter.flush();
        tmpClobWriter.close();
        tmpClobWriter = null;
        updatePs.setClob(1, tmpCLOB);
        updatePs.setString(2, resourceName);
        boolean hasResultSet = updatePs.execute();
        boolean oneUpdate = false;
        if(!hasResultSet) {
          // An update count of zero means no resource matched the path, which is reported as a
          // missing file after the statement and CLOB are released.
          oneUpdate = updatePs.getUpdateCount() > 0;
        }
        updatePs.close();
        updatePs = null;
        tmpCLOB.close();
        tmpCLOB.freeTemporary();
        tmpCLOB = null;
        if(!oneUpdate) {
          throw new IOException(OracleSession.MESSAGES.getMessage("File_not_found")+": " + locator);
        }
      } 
      catch (Throwable e) {
        // Any failure, including the not-found case, is printed and rethrown as an IOException
        // carrying only the message.
        e.printStackTrace();
        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug(e, e);
        }
        throw new IOException(e.getMessage());
      }
      finally {
        // Releases whatever is still open; errors here are only logged so the buffered stream is
        // always closed by super.close.
        try {
          if(ps != null) {
            ps.close();
          }
          if(updatePs != null) {
            updatePs.close();
          }
          if(tmpCLOB != null) {
            tmpCLOB.freeTemporary();
          }
        } catch (SQLException e) {
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(e, e);
          }
        }
        super.close();
      }
    }
  }

  private BuiltInFunctionProvider builtInFunctionProvider = null;
  @Override
  public BuiltInFunctionProvider getBuiltInFunctionProvider() {
    // Created on the first call and returned by every later call.
    if(builtInFunctionProvider == null) {
      builtInFunctionProvider = new BuiltInFunctionProvider();
    }
    return builtInFunctionProvider;
  }
}
