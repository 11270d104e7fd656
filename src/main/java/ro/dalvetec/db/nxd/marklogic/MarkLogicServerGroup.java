/*
 * Lists the application servers of one MarkLogic group as child nodes of a tree container. The
 * constructor reads the group's name and id from a configuration element, and getInternalList
 * sends an XQuery, keyed by that id, through the shared connection's query evaluator. Each
 * returned element becomes an AppServer child whose parent is this group. The group has no paths
 * or documents of its own, has nothing to refresh, and offers only the refresh action.
 */
package ro.dalvetec.db.nxd.marklogic;

import com.marklogic.xcc.exceptions.RequestException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.RefreshAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.model.ConnectionException;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.xml.XmlUtil;

/**
 * Tree node for one server group; its children are built on demand by getInternalList rather than
 * kept.
 */
public class MarkLogicServerGroup extends ContainerNode {
  private static final Logger LOGGER = Logger.getLogger(MarkLogicServerGroup.class
          .getName());
  
  /**
   * Filled by the constructor from the group-name element; it serves as both the display name and
   * the XPath expression, and stays null when that element is absent.
   */
  private String groupName;
  /**
   * Filled from the group-id element and passed to the server query as a quoted string literal.
   */
  private String groupId;
  
  private final MarkLogicConnection connection;
  /**
   * XQuery prolog declaring ut:getAppServers, which reads groups.xml from the cluster
   * configuration and keeps the group whose group-id text equals the argument. It returns HTTP and
   * XDBC servers whose webDAV flag is false, rebuilt with their id, name, root, port, modules and
   * database names, followed by every task server with only its id and name. A modules id of 0 is
   * reported as "(file system)" instead of a database name.
   */
  private static String APP_SERVERS_QUERY= 
    "xquery version \"1.0-ml\";\n" + 
    "\n" + 
    "declare namespace ut=\"http://tools.example/ml/dbg\";\n" + 
    "\n" + 
    "declare namespace gr=\"http://marklogic.com/xdmp/group\";\n" + 
    "\n" + 
    " \n" + 
    " \n" + 
    "declare function ut:getAppServers($groupId as xs:string) {\n" + 
    "  let $group := xdmp:read-cluster-config-file(\"groups.xml\")/gr:groups/gr:group[gr:group-id/text()=$groupId]\n" + 
    "  \n" + 
    "  let $httpServers := $group//gr:http-server\n" + 
    "  \n" +
    "return \n" +
    "(\n" + 
    "for $s in $httpServers\n" +
    "  (: TODO Could look at the enable field also :)\n" +
    "    let $modulesDatabse := if (xs:unsignedLong($s/gr:modules/text()) eq 0) then \"(file system)\" else xdmp:database-name($s/gr:modules/text())" + 
    "    where not(xs:boolean($s/gr:webDAV/text()))\n" +
    "    return <gr:http-server>{$s/gr:http-server-id, $s/gr:http-server-name, $s/gr:root, $s/gr:port, <gr:modules>{$modulesDatabse}</gr:modules>, <gr:database>{xdmp:database-name($s/gr:database/text())}</gr:database>}</gr:http-server>\n" +
    "  ,\n" + 
    "  let $xdbcServers := $group//gr:xdbc-server\n" + 
    "  for $s in $xdbcServers\n" +
    "  (: TODO Could look at the enable field also :)\n" + 
    "    let $modulesDatabse := if (xs:unsignedLong($s/gr:modules/text()) eq 0) then \"(file system)\" else xdmp:database-name($s/gr:modules/text())" +
    "    where not(xs:boolean($s/gr:webDAV/text()))\n" +
    "    return <gr:xdbc-server>{$s/gr:xdbc-server-id, $s/gr:xdbc-server-name, $s/gr:root, $s/gr:port, <gr:modules>{$modulesDatabse}</gr:modules>, <gr:database>{xdmp:database-name($s/gr:database/text())}</gr:database>}</gr:xdbc-server>\n" + 
    "   ,\n" + 
    "   let $taskServers := $group//gr:task-server\n" + 
    "   for $s in $taskServers\n" +
    "  (: TODO Could look at the enable field also :)\n" + 
    "    return <gr:task-server>{$s/gr:task-server-id, $s/gr:task-server-name}</gr:task-server>\n" + 
    "   \n" + 
    ")\n" + 
    "};\n"; 


  /**
   *  
   * @param nodeRef       the node reference 
   * @param connection    the parent connection
   * @param xmlDocNode    the node describing the server group.
   */
  public MarkLogicServerGroup(NodeRef nodeRef, MarkLogicConnection connection,
          Node xmlDocNode) {
    super(nodeRef);
    this.connection = connection;
    // Only direct element children are examined; when a name appears more than once, the last
    // value wins.
    for (Node n = xmlDocNode.getFirstChild(); n != null; n = n.getNextSibling()) {
      String nodeName = XmlUtil.getLocalName(n.getNodeName());
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        if ( "group-name".equals(nodeName) )
          groupName = n.getTextContent();
        else if ( "group-id".equals(nodeName) )
          groupId = n.getTextContent();
      
      }
    }
  }
  
  @Override
  public boolean isReadOnly() {
    return false;
  }
  
  @Override
  public boolean isFolderSupported() {
    return false;
  }

  @Override
  public String getDefaultPath(ResourceRef resourceRef, ViewContext context) throws ConnectionException,
          DataException {
    return null;
  }

  @Override
  public String getDefaultDocument(ResourceRef resourceRef, ViewContext context) throws ConnectionException,
          DataException {
    return null;
  }

  @Override
  public void refresh() throws ConnectionException {
  }

  @Override
  public String getName() {
    return groupName;
  }

  @Override
  public List getInternalList(boolean refresh) throws ConnectionException, DataException {
    List l = new ArrayList();
    StringBuilder query = new StringBuilder(APP_SERVERS_QUERY); 
 
    // The call is appended after the prolog so the whole text runs as one request; for groupId 123
    // the tail reads ut:getAppServers('123').
    query.append("ut:getAppServers(").append("'").append(groupId).append("')");
    
    try {
      QueryEvaluator qe = connection.createQueryEvaluator();
      Object result = qe.evaluate(query.toString(), null);
      // The evaluator result is expected to wrap either an array of wrapped items (a sequence) or
      // a single value; only the array form yields children.
      Object o = ((XdmValueWrapper) result).getValue();
      if(o instanceof XdmValueWrapper[]) {
        XdmValueWrapper[] resultArr = (XdmValueWrapper[]) o;
        for(int i = 0; i < resultArr.length; i++) {
          Object value = resultArr[i].getValue();
          if(value instanceof Node) {
            Node node = (Node) value;
            if(LOGGER.isDebugEnabled()) {
              StringWriter sw = new StringWriter();
              // Pretty-printing assumes each returned node is an element, and it only runs when
              // debug logging is on.
              ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintUtil.prettyPrint((Element) node, sw);
              LOGGER.debug(sw.toString());              
            }
            // Children share this group's node reference and connection; setParent links them back
            // to this group.
            AppServer appServ = new AppServer(getNodeRef(), connection, node);
            appServ.setParent(this);
            l.add(appServ);
          }
          else {
            // Items that are not DOM nodes are skipped with a warning, so the list can be shorter
            // than the sequence.
            LOGGER.warn("Not an w3c node, but " + value.getClass());
          }
        }        
      } else {
        LOGGER.warn("Not an array of values, but " + o.getClass());
      }
    } catch (TransformerConfigurationException e) {
      LOGGER.error( e,  e);
    } catch (TransformerException e) {
      LOGGER.error( e,  e);
    } catch (IOException e) {
      LOGGER.error( e,  e);
    } catch (RequestException e) {
      LOGGER.error( e,  e);
    }
    return l;
  }
  
  /**
   * Get an action, if it's supported.
   * 
   * @param actionClass The action class.
   * 
   * @return The action if supported, <code>null</code> otherwise.
   */
  @Override
  public ActionBase getAction(Class actionClass) {
    // RefreshAction is the only action delegated to the superclass; any other class yields null,
    // so no other action is offered on this node.
    if(RefreshAction.class.equals(actionClass)){
      return super.getAction(actionClass);
    }
    return null;
  }

  @Override
  public String getXPathExpression() {
    return groupName;
  }

}
