/*
 * Represents one MarkLogic application server as a tree container that is built from a server
 * configuration element. The constructor reads the server type and the configuration fields from
 * the element's children. It then computes the icon, which for non-task servers first queries
 * whether a debugger is connected. When expanded, the node lists a modules node, which is looked
 * up in the cluster configuration and skipped for task servers, followed by a requests node. The
 * debug-mode and XDBC actions are offered only for servers whose port differs from the current
 * session's port, and running the debug-mode action re-queries the debug state, updates the icon
 * and notifies observers.
 */
package ro.dalvetec.db.nxd.marklogic;

import com.marklogic.xcc.exceptions.RequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import ro.dalvetec.db.action.ActionBase;
import ro.dalvetec.db.action.ActionClasses;
import ro.dalvetec.db.action.ContainerAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.NodeRef;
import ro.dalvetec.db.tree.TreeNode;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.util.Equaler;
import ro.dalvetec.xml.XmlUtil;

/**
 * A MarkLogic application server node.
 */
public class AppServer extends ContainerNode {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ServerType.class.getName());
  /**
   * The query used to compute the server modules.
   */
  private static final String serverInfoQuery =
      "xquery version \"1.0-ml\";\n" +
      "declare variable $id as xs:string external;\n\n" +
      "let $server := xdmp:read-cluster-config-file(\"groups.xml\")" +
      "//*[*:http-server-id/text()=$id or *:xdbc-server-id/text()=$id]\n\n" +
      "let $modules := $server/*:modules/text()\n" +
      "let $modulesName := if ($modules = 0) " +
      "then \"(file system)\" else xdmp:database-name($modules)\n\n" +
      "return (xs:string($modules), xs:string($modulesName), xs:string($server/*:root/text()))";
  /**
   * Server type.
   */
  private ServerType serverType;
  /**
   * The MarkLogic connection.
   */
  private final MarkLogicConnection connection;
  /**
   * The server id.
   */
  private String serverId;
  /**
   * The server name.
   */
  private String serverName;
  /**
   * Server port.
   */
  private String port;
  /**
   * Modules database.
   */ 
  private String modulesDatabase;
  /**
   * Modules root.
   */
  private String modulesRoot;
  /**
   * Database of the current server.
   */
  private String database;
  /**
   * Debugging flag.
   */
  private boolean debugging = false;

  /**
   * Create a AppServer.
   *
   * @param nodeRef URL id.
   * @param connection MarkLogic connection.
   * @param node The node.
   */
  public AppServer(NodeRef nodeRef, MarkLogicConnection connection, Node node) {
    super(nodeRef);
    this.connection = connection;
    
    // Defaults to HTTP; only an element whose local name is xdbc-server or task-server changes the
    // type, so any other element name is treated as an HTTP server.
    serverType = ServerType.HTTP;
    if ("xdbc-server".equals(XmlUtil.getLocalName(node.getNodeName()))) {
      serverType = ServerType.XDBC;
    } else if ("task-server".equals(XmlUtil.getLocalName(node.getNodeName()))) {
      serverType = ServerType.TASK;
    }
    // Only element children are read, and the id and name each accept their xdbc, http and task
    // spellings. If a field repeats, the last value wins; a missing field stays null, and the
    // tooltip and getName skip null fields.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String localName = XmlUtil.getLocalName(child.getNodeName());
        if ("xdbc-server-id".equals(localName)
            || "http-server-id".equals(localName)
            || "task-server-id".equals(localName)) {
          serverId = child.getTextContent();
        } else if ("xdbc-server-name".equals(localName)
            || "http-server-name".equals(localName)
            || "task-server-name".equals(localName)) {
          serverName = child.getTextContent();
        } else if ("port".equals(localName)) {
          port = child.getTextContent();
        } else if ("modules".equals(localName)) {
          modulesDatabase = child.getTextContent();
        } else if ("root".equals(localName)) {
          modulesRoot = child.getTextContent();
        } else if ("database".equals(localName)) {
          database = child.getTextContent();
        }
      }
    }
    // Must run after the loop because it needs serverId and port; for XDBC servers it calls
    // port.equals, so an XDBC element needs a port child.
    updateIconName();
  }
  
  /**
   * Update the icon based on various info.
   */
  private void updateIconName() {
    // Task servers skip the debug query, so their debugging flag keeps its previous value, which
    // is false from construction.
    if (serverType != ServerType.TASK) {
      debugging = isDebugConnected(connection, serverId);
    }
    if (serverType == ServerType.XDBC) {
      iconName = "mlAppServerXdbc";
      // The debug icon is checked last, so a debugged XDBC server shows the debug icon even when
      // it is the session's own server.
      if (port.equals(getContext().getSessionInfo().getPort())) {
        iconName = "mlAppServerXdbcCurrent";
      }
      if (debugging) {
        iconName = "mlAppServerXdbcDebug";
      }
    } else if (serverType == ServerType.TASK) {
      iconName = "mlAppServerTask";
    } else {
      iconName = "mlAppServerHttp";
      if (debugging) {
        iconName = "mlAppServerHttpDebug";
      }
    }
  }
  
  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public String getSourceText(ResourceRef ref, ViewContext viewContext)
      throws ConnectionException, DataException {
    return null;
  }

  @Override
  public String getEditedText(ResourceRef editedResourceRef, ViewContext viewContext) throws ConnectionException,
      DataException {
    return null;
  }

  @Override
  public void refreshChildren() throws ConnectionException {
  }

  @Override
  public String getName() {
    // For example, serverName "App", type XDBC and port "8000" give "App (XDBC port:8000)";
    // without a port the result is "App (XDBC)".
    StringBuilder name = new StringBuilder(serverName);
    name.append(" (");
    name.append(serverType);
    if (port != null) {
      name.append(" port:");
      name.append(port);
    }
    name.append(")");
    return name.toString();
  }
  
  @Override
  public String getTooltip() {
    StringBuilder tooltip = new StringBuilder();
    // Name and type are always written; port, modules database, modules root and database are
    // added only when present in the element, one "label: value" line each.
    tooltip.append(Messages.get("Name")).append(": ").append(serverName).append('\n');
    tooltip.append(Messages.get("Type")).append(": ").append(serverType).append('\n');
    if (port != null) {
      tooltip.append(Messages.get("Port")).append(": ").append(port).append('\n');
    }
    if (modulesDatabase != null) {
      tooltip.append(Messages.get("Modules_database")).append(": ").append(modulesDatabase).append('\n');
    }
    if (modulesRoot != null) {
      tooltip.append(Messages.get("Modules_root")).append(": ").append(modulesRoot).append('\n');
    }
    if (database != null) {
      tooltip.append(Messages.get("Database")).append(": ").append(database).append('\n');
    }
    return tooltip.toString();
  }

  @Override
  public List getInternalList(boolean loadContent)
      throws ConnectionException, DataException {
    List result;
    result = new ArrayList();

    // Task servers get only the requests node; every other type gets a modules node first.
    if (serverType != ServerType.TASK) {
      addModulesNode(result);
    }

    // A new requests node is created and attached on every call, bound to this server's id.
    RequestsNode requestsNode = new RequestsNode(getContext(), connection, serverId);
    requestsNode.attachTo(this);    
    result.add(requestsNode);
  
    return result;
  }

  /**
   * Add the modules node.
   * 
   * @param result
   *          The result list to add the modules to.
   * @throws ConnectionException Error connecting.
   */
  private void addModulesNode(List result) throws ConnectionException {
    QueryEvaluator ev;
    try {
      ev = connection.createQueryEvaluator();
      
      // Binds serverId to the query's external $id, which matches the HTTP or XDBC server with
      // that id in groups.xml. The query returns the modules database id, its name ("(file
      // system)" when the id is 0) and the root.
      Map params = new HashMap(1);
      params.put(new ParamDescriptor("id"), serverId);
      XdmValueWrapper [] modulesInfo;
      
      modulesInfo = (XdmValueWrapper[]) ((XdmValueWrapper) ev.evaluate(serverInfoQuery, params)).getValue();
      String moduleDb = modulesInfo[0].getString();
      String moduleName = modulesInfo[1].getString();
      // Normalises the root for later path joins; for example "C:\app" becomes "C:/app/".
      String root = modulesInfo[2].getString().replace('\\', '/');      
      if (!root.endsWith("/")) {
        root += "/";
      }
      
      ModulesNode modsNode = new ModulesNode(getContext(), connection, serverId, moduleDb, moduleName, root);
      modsNode.attachTo(this);
      result.add(modsNode);    
    } catch (TransformerConfigurationException e) {
      throw new ConnectionException(e);
    } catch (TransformerException e) {
      throw new ConnectionException(e);
    } catch (RequestException e) {
      throw new ConnectionException(e);
    }
  }
  
  /**
   * Determine if if the given server has a dbg:connect-ed operator.
   * 
   * @param connection The MarkLogic server connection.
   * @param serverId The server id to check.
   * @return <code>true</code> if it's debug connected.
   */
  private static boolean isDebugConnected(MarkLogicConnection connection, String serverId){
    // The result stays false unless the query succeeds and returns true.
    boolean debugAttached = false;
    try {
      QueryEvaluator ev = connection.createQueryEvaluator();
    try {
      // The server id is concatenated into the XQuery text, and the expression is true when that
      // id occurs in the list returned by dbg:connected().
      String query = "not(empty(index-of(dbg:connected(), "+ serverId + ") ))";
      debugAttached = Boolean.valueOf(ev.evaluateBoolean(query, null));
    } catch (RequestException e) {
      //The xdbc specific function dbg:connected(); is not available to this server
      if(logger.isDebugEnabled()){
        logger.debug("Request exception "+ e.getMessage());
      }
      debugAttached = false;
    }
    } catch (Exception e) {
      // Any other failure, including failure to create the evaluator, is logged and the method
      // reports false.
      logger.error(e, e);
    }
    return debugAttached;
  }

  @Override
  protected void onNodeChanged(TreeNode node) {
    // Only a change to this node recomputes the icon, which re-runs the debug query for non-task
    // servers.
    if (node == this) {
      updateIconName();
    }    
    super.onNodeChanged(node);
  }

  @Override
  public ActionBase getAction(Class actionClass) {
    // Offered only for non-task servers whose port does not match the session port as compared by
    // Equaler.verifyEquals.
    if (ActionClasses.DebugMode.class.equals(actionClass) 
        && !Equaler.verifyEquals(port, getContext().getSessionInfo().getPort())
        && serverType != ServerType.TASK) {
 
      
      // The action starts from the current debugging flag; after it runs, the icon is recomputed
      // from a fresh debug query and observers receive "nodeChanged" so the tree redraws.
      return new DebugModeAction(getContext(), connection, serverId, debugging) {
        @Override
        public boolean execute() {
          boolean result = super.execute();
          // Data changed now, update the icon and notify the observers.
          updateIconName();
          AppServer.this.setChanged();
          AppServer.this.notifyObservers("nodeChanged");
          return result;
        }
      };
    }
    
    // The XDBC action needs all three conditions: XDBC action class, a port different from the
    // session's, and an XDBC server.
    if (ActionClasses.XdbcServer.class.equals(actionClass)) {
      if (!Equaler.verifyEquals(port, getContext().getSessionInfo().getPort())) {
        if(serverType == ServerType.XDBC) {      
          return new XdbcServerAction(connection, serverId, port);
        }
      }
    }

    // Among the remaining action classes, only ContainerAction is passed to the superclass; any
    // other class gets null.
    if(ContainerAction.class.equals(actionClass)){
      return super.getAction(actionClass);
    }
    return null;
  }
  
  /**
   * Possible types of the MarkLogic server.
   */
  public enum ServerType {
    /**
     * Regular HTTP server.
     */
    HTTP,
    /**
     * XCC server.
     */
    XDBC,
    /**
     * Task server.
     */
    TASK
  }

  /**
   * Getter for property <code>serverType</code>.
   * 
   * @return the serverType
   */
  public ServerType getServerType() {
    return serverType;
  }

  /**
   * Getter for property <code>serverId</code>.
   *
   * @return The server id.
   */
  public String getServerId() {
    return serverId;
  }

  /**
   * Returns the port text taken from the configuration element, or null when the element had no
   * port child.
   */
  public String getPort2() {
    return port;
  }

  @Override
  public String getXPathExpression() {
    // The server id serves as this node's XPath expression.
    return this.serverId;
  }
  
  /**
   * Get the server type.
   *
   * @return The server type.
   */
  public ServerType getType() {
    return serverType;
  }
}
