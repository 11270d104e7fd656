/*
 * Represents one XML schema collection in the database tree, listing its namespaces as
 * XmlSchemaComponentNode children and offering drop and add actions. The children come from
 * SQLServerSession.getXmlSchemaComponents, keyed by the collection id. dropCollection and
 * addSchemaFile each build one batch that switches to the collection's database with USE and runs
 * DROP or ALTER XML SCHEMA COLLECTION. The batch then switches back to the catalog found by
 * getCurrentCatalogName, so the shared connection ends in the database it started in. The private
 * UnregisterAction and AddAction wrap these methods behind a confirmation dialog and a file
 * chooser.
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

import javax.swing.JOptionPane;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.AddChildAction;
import ro.dalvetec.db.actions.DropAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nxd.XmlSchemaCollectionInfo;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.DatabaseNode;
import ro.dalvetec.db.tree.NodeRef;
import ro.dalvetec.db.tree.SessionContext;
import ro.dalvetec.util.Equaler;

/**
 * A folder holding all components of an XML-Schema and allowing
 * drop and add new components to the given XML-Schema.
 *
 */
public class XmlSchemaFolder extends DatabaseNode{

  private XmlSchemaCollectionInfo collection;
  private String databaseName = null;
  /**
   * Construct a folder node.
   * @param parent
   * @param collection
   * @param dbName
   */
  public XmlSchemaFolder(NodeRef parent, XmlSchemaCollectionInfo collection, 
      String dbName) {
    super(parent);
    this.collection = collection;
    this.databaseName = dbName;
  }

  /**
   * Get the child nodes.
   */
  @Override
  public List getInternalList(boolean requestReload) throws
      ConnectionException, DataException {
    List l = new ArrayList();
    SQLServerSession session = (SQLServerSession) getSession();

    // data is a list of schema components
    try {
      // The collection id, not its name, selects the namespaces.
      List data = session.getXmlSchemaComponents(databaseName, collection.getId());
      for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
        XmlSchemaComponentInfo element = 
          (XmlSchemaComponentInfo) iterator.next();      
        XmlSchemaComponentNode component = 
          new XmlSchemaComponentNode(getSession(), databaseName, collection, element);
        component.setParent(this);
        l.add(component);
      }
    } catch (SQLException e) {
      throw new ConnectionException(e, this);
    }
    return l;
  }

  /**
   * The ID icon representing the node. There is a specific
   * icon to represent an xml schema.
   */
  @Override
  public String getIconID() {
    return "xmlSchema";
  }
  
  /**
   * <p><b>Description:</b> Drops the collection</p>
   * @throws SQLException 
   *
   */
  void dropCollection() throws SQLException {

    Connection conn = ((SessionContext) getSession()).getJdbcConnection();

    // Read before the batch runs, because the USE inside the batch changes the connection's active
    // database.
    String currentCatalogName = getCurrentCatalogName(conn);
    
    Statement stmt = conn.createStatement();
    StringBuffer query = new StringBuffer("USE ");
    query.append(DBUtil.quoteIdentifier(databaseName, 
        conn.getMetaData()));
    query.append("; DROP XML SCHEMA COLLECTION ");
    query.append(DBUtil.quoteIdentifier(collection.getSchema(), 
        conn.getMetaData())).append('.');
    // getName returns the collection name, so the batch reads USE Sales; DROP XML SCHEMA
    // COLLECTION dbo.Orders; with each name quoted by DBUtil.quoteIdentifier.
    query.append(DBUtil.quoteIdentifier(this.getName(), conn.getMetaData())).append(';');

    // The switch back is appended only when the starting catalog is known and differs from
    // databaseName, as judged by Equaler.verifyEquals. A start in master adds USE master;, while a
    // start already in Sales adds nothing.
    if (currentCatalogName != null && !Equaler.verifyEquals(currentCatalogName, databaseName)) {
      query.append(" USE ").append(DBUtil.quoteIdentifier(currentCatalogName, 
      conn.getMetaData()));
      query.append(";");
    }    

    try {
      // One executeUpdate call runs the whole batch, so the restoring USE is sent together with
      // the drop.
      stmt.executeUpdate(query.toString());
    } finally {
      stmt.close();
    }
  }
  
  
  /**
   * @return The connection's active catalog, from the system function db_name(), or null when it
   * gives none.
   */
  private static String getCurrentCatalogName(Connection conn) throws SQLException {
    Statement dbNameStatement = conn.createStatement();
    try {
      ResultSet rsCataName = dbNameStatement.executeQuery("select db_name()");
      // Reads a single row; an empty result gives null, and callers then skip the restoring USE.
      return rsCataName.next() ? rsCataName.getString(1) : null;
    } finally {
      dbNameStatement.close();
    }
  }
  
  
  /**
   * Returns the name of the collection.
   */
  @Override
  public String getName() {
    return collection.getName();
  }
  
  
  /**
   * <p><b>Description:</b> Adds a schema file to the collection</p>
   * @throws SQLException 
   * @throws IOException 
   *
   */
  void addSchemaFile(String fileName) throws SQLException, IOException {

    Connection conn = ((SessionContext) getSession()).getJdbcConnection();
 
    String currentCatalogName = getCurrentCatalogName(conn);
    
    StringBuffer query = new StringBuffer("USE ");
    query.append(DBUtil.quoteIdentifier(databaseName, 
        conn.getMetaData()));            
    query.append("; ").append("ALTER XML SCHEMA COLLECTION ");
    query.append(DBUtil.quoteIdentifier(collection.getSchema(), 
        conn.getMetaData())).append('.');
    // The schema document is the single ? parameter, so its content is sent as data and not
    // spliced into the SQL text.
    query.append(DBUtil.quoteIdentifier(collection.getName(), conn.getMetaData())).append(" ADD ?;");
    
    if (currentCatalogName != null && !Equaler.verifyEquals(currentCatalogName, databaseName)) {
      query.append(" USE ").append(DBUtil.quoteIdentifier(currentCatalogName, 
      conn.getMetaData()));
      query.append(";");
    }    

    PreparedStatement ps = conn.prepareStatement(query.toString());
    FileInputStream stream = null;
    try {
      stream = new FileInputStream(fileName);
      // The file is streamed with its length taken from the file channel and cast to int, as
      // setBinaryStream requires.
      ps.setBinaryStream(1, new BufferedInputStream(stream), (int) stream.getChannel().size());
      ps.executeUpdate();
    } finally {
      if (stream != null) {
        // The file stream is closed before the statement, and only if it was opened.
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
    if (DropAction.class.equals(type)) {
      return new UnregisterAction();
    } else if (AddChildAction.class.equals(type)) {
      return new AddAction();
    }

    return super.getAction(type);
  }

  /**
   * The drop collection action.
   *   
   */
  private class UnregisterAction implements DropAction {

    @Override
    public int getCategory() {
      // Uses the same category value as AddAction and the repository's register action.
      return 6;
    }

    @Override
    public String getDisplayName() {
      return messages.getMessage("Unregister");
    }

    @Override
    public String getActionId() {
      return "Unregister";
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public boolean perform() {
      // Present the warning message
      boolean isOk = getSession().getDialogsProvider().showConfirmDialog(
          messages.getMessage("Are_you_sure_you_want_to_delete")) == JOptionPane.OK_OPTION;
      if (isOk) {
        try {
          dropCollection();
          return true;
        } catch (SQLException e) {
          // SQL errors are shown to the user rather than thrown.
          presentMessage(new ErrorMessage(e, getDisplayName()));
        }
      }
      return false;
    }
  }


  private class AddAction implements AddChildAction {

    @Override
    public int getCategory() {
      return 6;
    }

    @Override
    public String getDisplayName() {
      return messages.getMessage("Add") + "...";
    }

    @Override
    public String getActionId() {
      return "Add";
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public boolean perform() {
      try {
          String selFile=getSession().getDialogsProvider().chooseFile(
              "xsd", messages.getMessage("XML_schema"));
        // A null file name means the chooser was cancelled, and nothing is changed.
        if (selFile == null) {
          return false;
        }
        addSchemaFile(selFile);
        return true;
      } catch (Exception e) {
        presentMessage(new ErrorMessage(e, getDisplayName()));
      }

      return false;
    }
  }  

}
