/*
 * Root container of the DB2 session tree: each child it is asked to build becomes a schema node
 * that shares this root's session and catalog and has this root as its parent.
 */
package ro.dalvetec.db.xmlschema.db2;

import ro.dalvetec.db.nodes.ContainerBase;
import ro.dalvetec.db.nodes.Cursor2;
import ro.dalvetec.db.nodes.NodeRef;
import ro.dalvetec.db.nodes.SessionContext;

public class DB2RootNode extends ContainerBase {

   public DB2RootNode(SessionContext session, String name) {
    super(session, name);
   }
   
   @Override
   protected Cursor2 createNode(NodeRef root, String rawName) {
      DB2SchemaNode ret = new DB2SchemaNode(getSession(), getCatalog(), rawName);
      ret.setParent(this);
      return ret;
   }
}
