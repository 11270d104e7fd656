/*
 * Groups the XML schema collections of one database schema under a fixed label in the database
 * tree. getInternalList turns each collection from SQLServerSession.getXmlSchemas into an
 * XmlSchemaFolder child. The register action collects a name and schema files through a dialog and
 * passes them to createCollection. That method builds one batch that switches to the database with
 * USE, runs CREATE XML SCHEMA COLLECTION with the schema text as a parameter, and switches back to
 * the connection's previous catalog.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.CreateAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nxd.CollectionCreationInfo;
import ro.dalvetec.db.nxd.XmlSchemaCollectionInfo;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.DatabaseNode;
import ro.dalvetec.db.tree.NodeRef;
import ro.dalvetec.db.tree.SessionContext;
import ro.dalvetec.util.Equaler;

/**
 * Node holding the XML schema collections of a database schema.
 */
public class XmlSchemasRepository extends DatabaseNode{
  private final static String REPOSITORY_NAME = "XML Schemas Repository";
  private String databaseName = null;
  private String schemaName = null;
  
  public XmlSchemasRepository(NodeRef parent, String db, String schema) {
    super(parent);
    this.databaseName = db;
    // The schema name is trimmed once here, so surrounding blanks never reach the catalog query or
    // the CREATE statement.
    this.schemaName = schema.trim();
  }

  /**
   * Returns a list of XMLSchemaFolders.
   */
  @Override
  public List getInternalList(boolean requestReload) throws
      ConnectionException, DataException {
    SQLServerSession session = (SQLServerSession) getSession();
    List l = new ArrayList();
    // data is a list of schema collections
    try {
      List data = session.getXmlSchemas(databaseName, schemaName);

      for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
        XmlSchemaCollectionInfo element = (XmlSchemaCollectionInfo) iterator.next();
        // The session is the parent reference at creation; setParent then links the folder to this
        // node.
        XmlSchemaFolder f = new XmlSchemaFolder(getSession(), element, databaseName);
        f.setParent(this);
        l.add(f);
      }
    } catch (SQLException e) {
      throw new ConnectionException(e, this);
    }
    return l;
  }

  /**
   * The ID icon representing the node. 
   */
  @Override
  public String getIconID() {
    return "xmlSchemasRepo";
  }

  /**
   * <p><b>Description:</b> Creates a collection</p>
   * @throws SQLException 
   * @throws IOException 
   *
   */
  void createCollection(CollectionCreationInfo creationInfo) throws SQLException, IOException {

    Connection conn = ((SessionContext) getSession()).getJdbcConnection();
    // using system function db_name() to obtain current active catalog
    Statement dbNameStatement = conn.createStatement();
    // Read before the batch, because the batch's own USE changes the active database.
    ResultSet rsCataName = dbNameStatement.executeQuery("select db_name()");
    String currentCatalogName = null;
    if (rsCataName.next()) {
      currentCatalogName = rsCataName.getString(1);
    }      
    dbNameStatement.close();
    
    StringBuffer query = new StringBuffer("USE ");
    query.append(DBUtil.quoteIdentifier(databaseName, 
        conn.getMetaData()));    
    query.append("; CREATE XML SCHEMA COLLECTION ");
    query.append(DBUtil.quoteIdentifier(schemaName, 
        conn.getMetaData())).append('.');
    query.append(DBUtil.quoteIdentifier(creationInfo.getName(), conn.getMetaData()));  
    // The schema content goes in as the ? parameter. For Sales, dbo and Orders the text is USE
    // Sales; CREATE XML SCHEMA COLLECTION dbo.Orders AS ?; with quoted names, plus USE master;
    // when the connection started in master.
    query.append(" AS ?;");
    
    if (currentCatalogName != null && !Equaler.verifyEquals(currentCatalogName, databaseName)) {
      query.append(" USE ").append(DBUtil.quoteIdentifier(currentCatalogName, 
      conn.getMetaData()));
      query.append(";");
    }    
        
    PreparedStatement ps = conn.prepareStatement(query.toString());
    FileInputStream stream = null;
    try {
      List files = creationInfo.getFiles();
      // A single file is streamed as bytes with its size from the file channel. Two or more files
      // are read as text and concatenated in list order into one string, and an empty list binds
      // an empty string.
      if (files.size() == 1) {
        stream = new FileInputStream((String)files.get(0));
        ps.setBinaryStream(1, new BufferedInputStream(stream), (int) stream.getChannel().size());
      } else {
        StringBuffer xml = new StringBuffer();
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
          String file = (String) iterator.next();
          xml.append(DBUtil.readFile(file));
        }
        ps.setString(1, xml.toString());
      }
      
      // One call runs the whole batch, including the restoring USE.
      ps.executeUpdate();
    } finally {
      if (stream != null) {
        stream.close();
      }
      ps.close();
    }
  }
  
  /**
   * Returns the action of the given type for this node.
   */
  @Override
  public ActionBase getAction(Class type) {
    if (CreateAction.class.equals(type)) {
      return new RegisterAction();
    }
    return super.getAction(type);
  }

  /**
   * Register action.
   *
   */
  private class RegisterAction implements CreateAction {

    public RegisterAction() { }

    @Override
    public int getCategory() {
      return 6;
    }

    @Override
    public String getDisplayName() {
      return messages.getMessage("Register") + "...";
    }

    @Override
    public String getActionId() {
      return "Register";
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public boolean perform() {
      try {
        CollectionCreationInfo creationInfo = getSession().getDialogsProvider().showCreateCollectionDialog();
        if (creationInfo == null) {
          // operation was cancelled
          return false;
        }
        
        // Create the collection        
        createCollection(creationInfo);
        return true;
      } catch (Exception e) {
        // Dialog, file and SQL errors alike are shown to the user, and the action reports false.
        presentMessage(new ErrorMessage(e, getDisplayName()));
      }

      return false;
    }
  }

  
  /**
   * Returns the name of the node.
   */
  @Override
  public String getName() {
    // A fixed label, the same for every repository node.
    return REPOSITORY_NAME;
  }
  

  @Override
  protected int getSortIndex() {
    // Always to the top.
    return -1;
  }
  
}
