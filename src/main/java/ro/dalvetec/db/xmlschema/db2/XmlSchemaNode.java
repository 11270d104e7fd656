/*
 * Tree node for one registered DB2 XML schema. Its children are component nodes built from the
 * session's component query for the schema's object id, and it offers an unregister action. The
 * static dropXsrObject runs DROP XSROBJECT on a given connection and is also called by the
 * repository node. The unregister action asks for confirmation and then drops the schema by its
 * object schema and displayed name.
 */
package ro.dalvetec.db.xmlschema.db2;

import com.ibm.db2.jcc.DB2Connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.UnregisterNodeAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nodes.ConnectionException;
import ro.dalvetec.db.nodes.NodeRef;
import ro.dalvetec.db.nodes.SessionContext;
import ro.dalvetec.db.nodes.TreeNodeBase;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.nxd.XmlSchemaInfo;

public class XmlSchemaNode extends TreeNodeBase {

   private XmlSchemaInfo schema = null;
   
   public XmlSchemaNode(NodeRef root,
                        XmlSchemaInfo schema) {
      super(root);
      this.schema = schema;
   }

   @Override
   public List getInternalList(boolean force) throws ConnectionException, DataException {
      // The session must be a DB2Session; the cast fails otherwise.
      DB2Session session = (DB2Session) getSession();
      List res = new ArrayList();
      try {
         List comps = session.getXmlSchemaComponents(schema.getObjectId());
         Iterator it = comps.iterator();
         while (it.hasNext()) {
            XmlSchemaComponentInfo cmp = (XmlSchemaComponentInfo) it.next();
            XmlSchemaComponentNode node =
               new XmlSchemaComponentNode(getSession(), schema, cmp);
            node.setParent(this);
            res.add(node);
         }
      } catch (SQLException e) {
         // SQL failures become a ConnectionException tied to this node.
         throw new ConnectionException(e, this);
      }
      return res;
   }

   @Override
   public String getIconID() {
      return "xmlSchema";
   }
   
   /**
    * Does nothing unless c is a DB2Connection. The schema name and the object name are both quoted
    * as given, so callers pass them in stored case.
    */
   public static void dropXsrObject(Connection c, String schemaName, String schemaObject)
   throws SQLException {
      if (c instanceof DB2Connection) {
         Statement st = c.createStatement();
         try {
            StringBuffer query =
               new StringBuffer("DROP XSROBJECT ");
            // This builds DROP XSROBJECT <schema>.<object>, with each part quoted through DBUtil
            // using the connection's metadata.
            query.append(DBUtil.quoteIdentifier(schemaName, c.getMetaData()));
            query.append(".").append(
            DBUtil.quoteIdentifier(schemaObject, c.getMetaData()));
         
            st.executeUpdate(query.toString());
         } finally {
            // The statement is closed whether or not the drop succeeds.
            st.close();
         }
      }
   }
   

   @Override
   public String getName() {
      return schema.getObjectName();
   }

   @Override
   public ActionBase getAction(Class action) {
      if (UnregisterNodeAction.class.equals(action)) {
         return new UnregisterAction();
      } else {
         return super.getAction(action);
      }
   }

   private class UnregisterAction implements UnregisterNodeAction {
       /**
        * JavaDoc inherited.
        * @see ro.dalvetec.db.actions.UnregisterNodeAction#getActionType()
        */
       @Override
       public int getActionType() {
           // Returns the same action type value as the repository's register action.
           return 6;
       }

       @Override
       public String getDisplayName() {
           return messages.getMessage("Unregister");
       }

       @Override
       public String getCommandName() {
           return "Unregister";
       }

       @Override
       public String getDescription() {
           return null;
       }

       @Override
       public boolean execute() {
           int opt = getSession().getDialogsProvider().showConfirmDialog(
                   messages.getMessage("Are_you_sure_you_want_to_delete"));
           // Any answer other than 0 cancels the drop.
           if (opt != 0)
               return false;
           SessionContext ctx = (SessionContext) getSession();
           Connection c = ctx.getJdbcConnection();
           try {
               // The displayed name is the stored object name, which dropXsrObject quotes as
               // given.
               dropXsrObject(c, schema.getObjectSchema(), XmlSchemaNode.this.getName());
               return true;
           } catch (SQLException e) {
               // On failure the error is shown and the action returns false.
               presentMessage(new ErrorMessage(e, getDisplayName()));
           }
           return false;
       }
   }

    
}
