/*
 * Lists the requests of one MarkLogic app server as child nodes, rebuilding the list from the
 * server on each getInternalList call. The status query returns one request-status element per
 * request, with server, modules and database names resolved. Each element becomes a ServerRequest
 * child. The node itself cannot be loaded or edited. Besides refresh, it offers a cancel-all
 * action that, after running, schedules a delayed reload of this node through RequestRefresher so
 * the list reflects the cancellations.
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
import org.w3c.dom.Element;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.RefreshAction;
import ro.dalvetec.db.actions.custom.CustomAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.model.ConnectionException;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.dalvetec.ui.ViewContext;

/**
  Represents a folder for displaying server requests.
 */
public class RequestsNode extends ContainerNode
{
  private final static Logger logger = Logger.getLogger(RequestsNode.class.getName());
  /**
   * Excludes the request running this query, copies the request id, and adds resolved names next
   * to the raw id elements; a modules id of 0 is shown as "(file system)" instead of a database
   * name.
   */
  private static final String requestStatusQuery = "xquery version \"1.0-ml\";\n" +
          "declare namespace ns = \"http://marklogic.com/xdmp/status/server\";\n" +
              "\n" +
              "declare variable $serverId as xs:unsignedLong external;\n" +
              "let $status := xdmp:server-status(xdmp:host(), $serverId)\n" +
              "\n" +
              "for $requestStatus in $status//*:request-status\n" +
              "let $modules as xs:unsignedLong := xs:unsignedLong($requestStatus/*:modules/text())\n" +
              "where (xdmp:request() != xs:unsignedLong($requestStatus/*:request-id/text()))" +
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
  private final MarkLogicConnection connection;
  private final String serverId;

  public RequestsNode(
      NodeRef parentRef, 
      MarkLogicConnection con, 
      String serverId)
  {
    super(parentRef);
    
    this.connection = con;
    this.serverId = serverId;
  
    // Example: server id "12345" gives the path "12345/requests".
    setPath(serverId + "/requests");
    iconId = "mlAppServerRequests";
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
  public String getSourceText(ResourceRef resource, ViewContext context)
      throws ConnectionException, DataException {
      return null;
  }

  @Override
  public String getEditedText(ResourceRef resource, ViewContext context)
      throws ConnectionException, DataException {
      return null;
  }
  
  /**
   * Nothing is cached here to refresh, since getInternalList queries the server on every call.
   */
  @Override
  public void refreshChildren() throws ConnectionException {
  }
  
  @Override
  public String getName()
  {
    return "Requests";
  }
  
  @Override
  public List getInternalList(boolean forDisplay) 
    throws ConnectionException, DataException
  {
    List list = new ArrayList();
    try {
      final QueryEvaluator queryEvaluator = connection.createQueryEvaluator();

      final Map variables = new HashMap(1);
      variables.put(new ParamDescriptor("serverId"), serverId);

      // The top-level wrapper's value is expected to be an array of XdmValueWrapper, which
      // XdmValueWrapper builds for a sequence; each item of that array holds a DOM node when it
      // wraps an element.
      Object resultExpr = ((XdmValueWrapper) queryEvaluator.evaluate(
              requestStatusQuery, variables)).getValue();

      if (resultExpr instanceof XdmValueWrapper[]) {
        final XdmValueWrapper[] result = (XdmValueWrapper[]) resultExpr;
        for (int i = 0; i < result.length; i++) {
          final Object requestStatus = result[i].getValue();
          // Items that are not DOM elements are skipped without logging.
          if (requestStatus instanceof Element) {
            final ServerRequest node = new ServerRequest(getNodeRef(), connection, (Element) requestStatus);
            node.setParent(this);
            list.add(node);
          }
        }
      } else {
        // Any other result shape is only logged, and the method returns the empty list rather than
        // failing.
        logger.warn("Not an array of values, but " + resultExpr.getClass());
      }

      return list;
    }
    catch (TransformerConfigurationException e) {
      logger.error(e,e);
      throw new ConnectionException(e);
    } catch (TransformerException e) {
        logger.error(e,e);
        throw new ConnectionException(e);
    } catch (RequestException e) {
        logger.error(e,e);
        throw new ConnectionException(e);
    }
  }
  
  @Override
  public ActionBase getAction(Class actionType) 
  {
    if(RefreshAction.class.equals(actionType)) {
      return super.getAction(actionType);
    }
    else if(CustomAction.class.equals(actionType)) {
      // A null request id puts the action in cancel-all mode for this server.
      return new CancelRequestAction(getNodeRef(), null, serverId, connection) {
        @Override
        public boolean execute() {
          boolean success = super.execute();
          
          // The reload is scheduled whether or not the user confirmed or the cancel succeeded,
          // after the 500 ms delay used by RequestRefresher, and the result of the base action is
          // passed through unchanged.
          RequestRefresher.scheduleRefresh(new Runnable() {
            @Override
            public void run() {
              RequestsNode.this.reloadNode(RequestsNode.this);
            }
          });
          return success;
        }
      };
    }
    return null;
  }

  @Override
  public String getTooltip() {
    return "Stopped or running requests";
  }
}
