/*
 * Represents one running request on a MarkLogic server as a leaf tree node built from a
 * request-status element. loadProperties stores that element's children as ordered properties,
 * then derives resourceUrl and nxdLocator. For a request that is attached to a debugger and
 * stopped, they come from its last stack frame through requestFrameQuery; otherwise, or when that
 * lookup fails, they come from the root, modules and request-text status values. The eval, detach
 * and cancel actions each schedule a refresh after running. A refresh re-runs requestStatusQuery,
 * reloads the properties and notifies observers when the state changes, or notifies the parent
 * when the request is gone; at most one refresh is pending per request.
 */
package ro.dalvetec.db.nxd.marklogic;

import com.marklogic.xcc.exceptions.RequestException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.db.action.ActionBase;
import ro.dalvetec.db.action.ActionClasses;
import ro.dalvetec.db.action.ContainerAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.NXDURLConnection;
import ro.dalvetec.db.tree.ConnectionException;
import ro.dalvetec.db.tree.NodeRef;
import ro.dalvetec.db.tree.TreeNode;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.dalvetec.exml.UiDispatcher;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.ui.application.RefreshTask;
import ro.dalvetec.util.Equaler;
import ro.dalvetec.util.TextUtil;
import ro.dalvetec.xml.XmlUtil;
import ro.dalvetec.xml.transformer.nxd.NxdTransformer;

/**
 * A request to a MarkLogic server.
 * 
 * @see ro.dalvetec.db.nxd.ChildResource
 */
public class ServerRequest extends ChildResource {


  /**
   * The XQuery used to compute the information about the request frame.
   */
  private static final String requestFrameQuery = 
      "xquery version \"1.0-ml\";\n" +
      "declare variable $requestId as xs:unsignedLong external;\n\n" +
      "let $frames := dbg:stack($requestId)//*:frame\n" +
      "let $frame := $frames[count($frames)]\n\n" +
      "let $absolute := $frame/*:location/*:uri/text()\n" +
      "let $candidateRel := $frame/*:uri/text()\n" +
      "(:If the request was spawned by a XDBC server using dbg:eval we have no URIs. Just give something...:)\n" +
      "let $absolute := if (empty($absolute)) then concat('unknown_uri') else $absolute\n\n" +
      "(:Could be the task server!!!!:)\n" +
      "let $serverId := dbg:status($requestId)//*:server-id/text()\n" +
      "let $status := xdmp:request-status(xdmp:host(), $serverId, $requestId)\n" +
      "let $root := $status/*:root/text()\n" +
      "(:Try to get the database from the frame:)\n" +
      "let $dbId := $frame/*:location/*:database/text()\n" +
      "(:If no frame (for example on a TaskServer) in the main module) get it from the request status :)\n" +
      "let $dbId := if (empty($dbId)) then $status/*:modules/text() else $dbId\n\n" +
      "let $modulesRoot := if (empty($root)) then xdmp:modules-root() else $root\n"+
      "let $relative :=\n" +
      " (: Check if out XDMP server is built over the right modules DB :)\n"+
      "  if (starts-with($absolute, $modulesRoot))\n" +
      "            then substring($absolute, string-length($modulesRoot))\n" +
      "            else $candidateRel\n" +
      "return (xs:string($absolute), xs:string($relative), xs:string($dbId), xs:string($modulesRoot))";
  /**
   * The query used to get the state of the given request.
   */
  private static final String requestStatusQuery =
      "xquery version \"1.0-ml\";\n" +
      "declare namespace ns = \"http://marklogic.com/xdmp/status/server\";\n\n" +
      "declare variable $serverId as xs:unsignedLong external;\n" +
      "declare variable $reqId as xs:unsignedLong external;\n" +
      "let $status := xdmp:server-status(xdmp:host(), $serverId)\n\n" +
      "for $requestStatus in $status//*:request-status\n" +
      "let $modules as xs:unsignedLong := xs:unsignedLong($requestStatus/*:modules/text())\n" +
      "where (xs:unsignedLong($requestStatus/*:request-id/text()) = $reqId)\n" +
      "return \n" +
      "<ns:request-status>\n" +
      "    {$requestStatus/*:request-id}\n" +
      "    <ns:server-name>{xdmp:server-name($requestStatus/*:server-id/text())}</ns:server-name>\n" +
      "    <ns:modules-name>{if ($modules eq 0) then \"(file system)\" else xdmp:database-name($modules)}</ns:modules-name>\n" +
      "    <ns:database-name>{xdmp:database-name($requestStatus/*:database/text())}</ns:database-name>\n" +
      "    {\n" +
      "    $requestStatus/*:modules,\n" +
      "    $requestStatus/*:server-id,\n" +
      "    $requestStatus/*:database,\n" +
      "    $requestStatus/*:root,\n" +
      "    $requestStatus/*:request-kind,\n" +
      "    $requestStatus/*:request-text,\n" +
      "    $requestStatus/*:request-state,\n" +
      "    $requestStatus/*:debugging-allowed,\n" +
      "    $requestStatus/*:debugging-status\n" +
      "    }\n" +
      "</ns:request-status>\n";
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ServerRequest.class.getName());
  
  /**
   * Request ID.
   */
  private String requestId;

  /**
   * Resource URL to edit, if debugging.
   */
  private String resourceUrl = null;
  /**
   * The MarkLogic connection for this request
   */
  private final MarkLogicConnection connection;
  /**
   * <code>true</code> if this request has no URL. Special eval request.
   */
  private boolean evalRequest = false;
  /**
   * the request properties
   */
  private HashMap<String, String> properties = new LinkedHashMap<String, String>();
  /**
   * The pending refresh task of this request.
   */
  private RefreshTask refreshTask;

  /**
   * These keys are local names of request-status children, which loadProperties stores as keys in
   * properties.
   */
  private static final String ROOT_PROPERTY = "root";
  private static final String MODULES_PROPERTY = "modules";
  private static final String REQUEST_TEXT_PROPERTY = "request-text";
  private static final String REQUEST_KIND_PROPERTY = "request-kind";
  private static final String SERVER_ID_PROPERTY = "server-id";
  private static final String REQUEST_STATE_PROPERTY = "request-state";
  private static final String DEBUGGING_STATUS_PROPERTY = "debugging-status";

  /**
   * Given a request, obtains the URL of the last frame of the request stack.
   * 
   * @throws ConnectionException Error querying the server.
   */
  private void resolveDebugRequest() throws ConnectionException {
    String relativeUri;
    String root;
    String database;
    String absoluteUri;
    try {
      // Evaluates requestFrameQuery with requestId bound to $requestId; the query returns absolute
      // URI, relative URI, database id and modules root, in that order.
      QueryEvaluator ev = connection.createQueryEvaluator();
    
      Map params = new HashMap(1);
      params.put(new ParamDescriptor("requestId"), requestId);
    
      XdmValueWrapper [] info = (XdmValueWrapper[]) ((XdmValueWrapper) ev.evaluate(requestFrameQuery, params)).getValue();
      absoluteUri = info[0].getString();
      // Backslashes become slashes so Windows-style paths form valid URL paths.
      if (absoluteUri.contains("\\")) {
        absoluteUri = absoluteUri.replace('\\', '/');
      }
      // "unknown_uri" is the query's fallback for a frame with no location URI, which marks the
      // request as an eval request.
      evalRequest = "unknown_uri".equals(absoluteUri);
      // Any result that does not have exactly four values aborts with ConnectionException;
      // loadProperties catches it and falls back to the status properties.
      if (info.length != 4) {
        logger.warn("Unnable to obtain required information about the request");
        throw new ConnectionException("Unnable to obtain required information about the request");
      }
      
      relativeUri = info[1].getString();
      if (relativeUri.contains("\\")) {
        relativeUri = relativeUri.replace('\\', '/');      
      }
      database = info[2].getString();
      root = info[3].getString().replace('\\', '/');
      
      if (logger.isDebugEnabled()) {
        logger.debug("Absolute URI: " + absoluteUri);
        logger.debug("Relative URI: " + relativeUri);
        logger.debug("Database :" + database);
        logger.debug("Root :" + root);
      }
      
      // The node context is expected to be an NxdTransformer, which builds the URL and locator. A
      // database id of "0" means the file system and is mapped to "fs".
      NxdTransformer t = (NxdTransformer) getContext();
      resourceUrl =
          t.createResourceURL("0".equals(database) ? "fs" : database, root, absoluteUri, relativeUri);
     
      if (logger.isDebugEnabled()) {
        logger.debug("Query " + resourceUrl);
      }
      
      // The locator is built from the locator path that NXDURLConnection.parseUrl extracts from
      // the new URL; a malformed URL becomes a ConnectionException.
      nxdLocator = 
          t.createNXDLocator(NXDURLConnection.parseUrl(new URL(resourceUrl)).locatorPath);    
    } catch (TransformerException e1) {
      logger.error(e1, e1);
      throw new ConnectionException(e1);
    } catch (RequestException e1) {      
      logger.error(e1, e1);
      throw new ConnectionException(e1);
    } catch (ConnectionException e) {
      logger.error(e, e);
      throw e;
    } catch (MalformedURLException e) {
      logger.error(e, e);
      throw new ConnectionException(e);
    }
  }

  /**
   * Create a ServerRequest.
   * 
   * @param nodeRef URL for the request.
   * @param connection MarkLogic connection.
   * @param nestedElement The element
   */
  public ServerRequest(NodeRef nodeRef, MarkLogicConnection connection, Element nestedElement) {
    // The parent reference is passed as null, and all the state comes from loadProperties.
    super(nodeRef, null);
    this.connection = connection;
    loadProperties(nestedElement);
  }
  
  /**
   * Load the request id and properties from the given status element
   * and compute the resource URL and icon.
   *
   * @param nestedElement The request status element.
   */
  private void loadProperties(Element nestedElement) {
    // Clearing first lets refresh reload the whole state; the LinkedHashMap keeps the element's
    // child order for the tooltip, and request-id is kept apart in requestId.
    properties.clear();
    for (Node child = nestedElement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String localName = XmlUtil.getLocalName(child.getNodeName());
        if ("request-id".equals(localName)) {
          requestId = child.getTextContent();
        } else {
          properties.put(localName, child.getTextContent());
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Request ID: \n" + requestId);
      logger.debug("Properties: \n" + getTooltip());
    }
    setId(requestId);  
    // An eval request has no module URI, so the status path below uses "unknown_uri" as its
    // relative URI.
    evalRequest = "eval".equals(properties.get(REQUEST_KIND_PROPERTY));
    boolean useStatusProperties = true;
    // The stack frame is only consulted for a request that is both attached to the debugger and
    // stopped; if the frame query fails, the status path is used instead.
    if(("attached").equals(properties.get(DEBUGGING_STATUS_PROPERTY)) && ("stopped").equals(properties.get(REQUEST_STATE_PROPERTY))) {
      try {
        resolveDebugRequest();
        useStatusProperties = false;
      } catch (ConnectionException e) {
        useStatusProperties = true;
      }
    }
      
    // The status path joins the root and the request text; for example, root "C:\mods" and
    // request-text "/app/main.xqy" give root "C:/mods", absolute "C:/mods/app/main.xqy" and
    // relative "/app/main.xqy". The status element needs a root and, unless the request is an
    // eval, a request-text, because both are dereferenced.
    if(useStatusProperties) {
      NxdTransformer t = (NxdTransformer) getContext();
      String moduleDb =  properties.get(MODULES_PROPERTY);
      String root = properties.get(ROOT_PROPERTY);
      String relativeUri = evalRequest ? "unknown_uri" : properties.get(REQUEST_TEXT_PROPERTY);
      relativeUri = relativeUri.replace('\\', '/');
      root = root.replace('\\', '/');
      String absoluteUri = root;
      if (!absoluteUri.endsWith("/")) {
        absoluteUri += "/";
      }
        
      if (relativeUri.startsWith("/")) {
        absoluteUri += relativeUri.substring(1);
      } else {
        absoluteUri += relativeUri;
      }
          
      // As in resolveDebugRequest, modules id "0" selects the file system ("fs").
      resourceUrl =
          t.createResourceURL("0".equals(moduleDb) ? "fs" : moduleDb, root, absoluteUri, relativeUri);
     
      if (logger.isDebugEnabled()) {
        logger.debug("Query " + resourceUrl);
      }
      
      // A malformed URL is only logged and leaves nxdLocator unchanged, so getName may fall back
      // to the bare request id.
      try {
        nxdLocator = 
            t.createNXDLocator(NXDURLConnection.parseUrl(new URL(resourceUrl)).locatorPath);
      } catch (MalformedURLException e) {
        logger.error(e, e);
      }
    }


    // Any attached request gets the stopped-request icon whatever its state; all other requests
    // get the plain requests icon.
    iconName = "mlAppServerRequests";
    if(("attached").equals(properties.get(DEBUGGING_STATUS_PROPERTY))) {
      iconName = "mlAppServerStoppedRequest";
    } 

  }

  @Override
  public void resolve() throws ConnectionException {
  }

  @Override
  protected boolean isExpandable() {
    return false;
  }

  @Override
  protected String getSourceText(ResourceRef ref, ViewContext viewContext) throws ConnectionException, DataException {
    return null;
  }

  @Override
  protected String getEditedText(ResourceRef editedResourceRef, ViewContext viewContext) throws ConnectionException,
      DataException {
    return null;
  }

  @Override
  public int getNodeType() {
    return 9;
  }

  
  @Override
  public String getName() {
    // With a locator the name is its display name plus the state, for example "main.xqy
    // [stopped]"; without one it is just the request id.
    String result = requestId;
    if (nxdLocator != null) {
      result = nxdLocator.displayName + " [" +
          properties.get(REQUEST_STATE_PROPERTY)  + "]";
    } 
    return result;
  }
    
  @Override
  public String getTooltip() {
    StringBuilder tooltip = new StringBuilder();
    // Lists every stored property in element order, with each value passed through
    // TextUtil.truncateName with limit 100 so long request texts stay short.
    for (String key : properties.keySet()) {
      String value = properties.get(key);
      value = TextUtil.truncateName(value, 100);
      tooltip.append(key).append(": ").append(value).append('\n');
    }
    return tooltip.toString();
  }

  /**
   * Refresh the request.
   */
  private void refresh() {
    try {
      // The old state and debugging status are read before the query because loadProperties
      // overwrites the properties map.
      QueryEvaluator ev = connection.createQueryEvaluator();

      Map params = new HashMap(2);
      // requestStatusQuery declares both ids as xs:unsignedLong, so the server id comes from the
      // stored server-id property.
      params.put(new ParamDescriptor("reqId"), requestId);
      params.put(new ParamDescriptor("serverId"), properties.get(SERVER_ID_PROPERTY));

      String state = properties.get(REQUEST_STATE_PROPERTY);
      String debuggingState = properties.get(DEBUGGING_STATUS_PROPERTY);
      XdmValueWrapper result = (XdmValueWrapper) 
          ev.evaluate(requestStatusQuery, params);

      boolean found = false;

      Object fromDocument = result.getValue();
      // The first Element in the result is taken as the request's new status; loadProperties then
      // also recomputes the resource URL, locator and icon.
      if (fromDocument instanceof XdmValueWrapper[]) {
        XdmValueWrapper wrapper[] = (XdmValueWrapper[]) fromDocument;
        for (int i = 0; i < wrapper.length; i++) {
          Object object = wrapper[i].getValue();
          if (object instanceof Element) {
            Element element = (Element) object;
            loadProperties(element);
            found = true;
            break;
          }
        }
      }
      
      String newState = properties.get(REQUEST_STATE_PROPERTY);
      String newDebuggingState = properties.get(DEBUGGING_STATUS_PROPERTY);

      // No matching status means the request no longer exists on the server, so the parent is
      // asked to handle the change; the parent is assumed to be a TreeNode.
      if (!found) {
        // The request is no longer available, so probably is terminated
        onNodeChanged((TreeNode) getParent());
        return;
      }

      // Observers are notified only when the request state or the debugging status changed.
      // setChanged runs on the calling thread, while the notification itself is sent later through
      // UiDispatcher.
      if (!Equaler.verifyEquals(state, newState)
          || !Equaler.verifyEquals(debuggingState, newDebuggingState)) {
        setChanged();
        UiDispatcher.getInstance().invokeLater(new Runnable() {

          @Override
          public void run() {
            notifyObservers("nodeChanged");
                      
          }
        });
          }
    } catch (Exception e) {
      // Any failure during the refresh is printed and swallowed, so callers are never interrupted
      // by it.
      e.printStackTrace();
    }
  }
  @Override
  protected void onNodeChanged(TreeNode node) {
    // A change to this node cancels any pending refresh and refreshes at once on the calling
    // thread; the cancelled task stays referenced until the next scheduleRefresh replaces it.
    if (node == this) {
      // This cancels the pending refresh of this request, then refreshes it at once.
      if (refreshTask != null) {
        refreshTask.cancel();
      }
      refresh();
    }
    super.onNodeChanged(node);
  }

  @Override
  public ActionBase getAction(Class actionClass) {
    // The eval action is not offered for eval requests, which have no module URI; it receives the
    // computed resourceUrl.
    if (!evalRequest && ActionClasses.EvalRequest.class.equals(actionClass)) {
      return new EvalRequestAction(getContext(), requestId, resourceUrl) {
        @Override
        public boolean execute() {
          boolean result = super.execute();
          scheduleRefresh();
          return result;
        }        
      };
    }
    // Detaching is offered only while the debugging status is "attached".
    if (ActionClasses.DetachDebug.class.equals(actionClass)
        && "attached".equals(properties.get(DEBUGGING_STATUS_PROPERTY))) {
      return new DetachDebugAction(getContext(), requestId, connection) {
        @Override
        public boolean execute() {
          boolean result = super.execute();
          scheduleRefresh();
          return result;
        }        
      };
    }
    
    // Cancelling is always offered, using the server id stored from the status element.
    if (ActionClasses.CancelRequest.class.equals(actionClass)) {
      return new CancelRequestAction(getContext(), requestId, properties.get(SERVER_ID_PROPERTY), connection) {
        @Override
        public boolean execute() {
          boolean result = super.execute();
          scheduleRefresh();
          return result;
        }        
      };
    }
    if (ContainerAction.class.equals(actionClass)) {
      return super.getAction(actionClass);
    }
    return null;
  }
  
  /**
   * Wait for request to change or get lost and refresh its data.
   */
  private void scheduleRefresh() {
    // At most one scheduled refresh exists for each request; scheduling a new one replaces the
    // previous one.
    if (refreshTask != null) {
      refreshTask.cancel();
    }
    // The delayed refresh is handed to RequestRefresher, and the returned task is kept so it can
    // be cancelled later.
    refreshTask = RequestRefresher.scheduleRefresh(new Runnable() {
      @Override
      public void run() {
        refresh();
      }
    });
  }
}
