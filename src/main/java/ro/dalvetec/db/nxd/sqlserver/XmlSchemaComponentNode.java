/*
 * Shows one namespace of an XML schema collection as a leaf in the database tree. The node keeps
 * the database name, the owning collection and the component, and labels itself by namespace. On
 * double click it runs the open action, which builds a URL from database, schema, collection and
 * namespace and hands it to the opener as an XSD document.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.OpenAction;
import ro.dalvetec.db.actions.OpenActionAdapter;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nxd.XmlSchemaCollectionInfo;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.DatabaseNode;
import ro.dalvetec.db.tree.NodeRef;

/**
 * A node representing an XML Schema component.
 * 
 */
public class XmlSchemaComponentNode extends DatabaseNode{

  private XmlSchemaComponentInfo component = null;
  private XmlSchemaCollectionInfo collection = null;
  private String databaseName = null;

  
  /**
   * Constructor
   * @param parent
   * @param dbName
   * @param collection
   * @param component
   */
  public XmlSchemaComponentNode(NodeRef parent, String dbName, 
      XmlSchemaCollectionInfo collection, XmlSchemaComponentInfo component) {
    super(parent);
    this.component = component;
    this.collection = collection;
    this.databaseName = dbName;
  }

  /**
   * Empty node.
   */
  @Override
  public List getInternalList(boolean requestReload)
      throws ConnectionException, DataException {
    // Returns a new empty list on every call, matching allowsChildren returning false.
    return new ArrayList();
  }

  /**
   * The icon ID for this node.
   */
  @Override
  public String getIconID() {
    return "xmlSchemaComp";
  }

  /**
   * Returns the name of the component. 
   */
  @Override
  public String getName() {
    String s = component.getNamespace();
    // A null or empty namespace is labelled NO_NAMESPACE. Only the label changes; the open URL
    // below still uses the raw value.
    if (s == null || s.length() == 0) {
      s = "NO_NAMESPACE";
    }
    return s;
  }
  
  /**
   * Returns the default action to open schema in oxygen.
   */
  @Override
  public ActionBase getDoubleClickAction() {
    return getAction(OpenAction.class);
  }

  
  /**
   * Open action.
   *
   */
  @Override
  public ActionBase getAction(Class type) {
    if (OpenAction.class.equals(type)) {
      
      return new OpenActionAdapter(this, true){

        @Override
        public boolean perform() {
          try {
            // The path is database/schema/collection/namespace, with the last three passed through
            // DBUtil.encode. For Sales, dbo, Orders and urn:a it starts with Sales/dbo/Orders/,
            // followed by the encoded urn:a.
            String uri = databaseName
                      + "/"
                      + DBUtil.encode(collection.getSchema())
                      + "/"
                      + DBUtil.encode(collection.getName())
                      + "/" + DBUtil.encode(component.getNamespace());
      
            URL url = DBUtil.createUrl(XmlSchemaComponentNode.this.getSession().getSessionInfo(), uri, false);
            opener.open(url, "text/xsd");
            return true;
           } catch (IOException e) {
             // An I/O failure is shown to the user, and the action reports false instead of
             // throwing.
             XmlSchemaComponentNode.this.presentMessage(new ErrorMessage(e, getDisplayName()));
           }
           return false;
           }

        };
    }

    return super.getAction(type);
  }

  /**
   * Does not allow any child nodes.
   */
  @Override
  public boolean allowsChildren() {
    return false;
  }

}
