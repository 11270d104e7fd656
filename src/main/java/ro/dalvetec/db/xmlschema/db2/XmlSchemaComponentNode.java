/*
 * Leaf tree node for one component document of a registered DB2 XML schema. Its name shows the
 * component's schema location, marked Primary or Dep. Double-clicking runs the open action, which
 * builds the path objectSchema/objectName/location, turns it into a URL for the session, and asks
 * the opener to show it as text/xsd.
 */
package ro.dalvetec.db.xmlschema.db2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.OpenAction;
import ro.dalvetec.db.actions.OpenNodeAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nodes.ConnectionException;
import ro.dalvetec.db.nodes.NodeRef;
import ro.dalvetec.db.nodes.TreeNodeBase;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.nxd.XmlSchemaInfo;

public class XmlSchemaComponentNode extends TreeNodeBase {

   private XmlSchemaComponentInfo component = null;
   private XmlSchemaInfo schema = null;
   
   public XmlSchemaComponentNode(NodeRef root,
                                 XmlSchemaInfo schema,
                                 XmlSchemaComponentInfo cmp) {
      super(root);
      this.component = cmp;
      this.schema = schema;
   }

   @Override
   public List getInternalList(boolean force) throws ConnectionException, DataException {
      // Always empty, which matches allowsChildren returning false.
      return new ArrayList();
   }

   @Override
   public String getIconID() {
      return "xmlSchemaComp";
   }   

   @Override
   public String getName() {
      return component.getSchemaLocation() +
             " [" + (component.isPrimary() ? "Primary" : "Dep") + "]";
   }
   
   @Override
   public ActionBase getDoubleClickAction() {
      return getAction(OpenNodeAction.class);
   }

   @Override
   public ActionBase getAction(Class action) {
      if (OpenNodeAction.class.equals(action)) {
         return new OpenAction(this, true) {
            @Override
            public boolean execute() {
               try {
                  // Each part is encoded on its own before the slashes are added between them.
                  String path =
                     DBUtil.encodeSegment(XmlSchemaComponentNode.this.schema.getObjectSchema());
                  path += "/" + DBUtil.encodeSegment(XmlSchemaComponentNode.this.schema.getObjectName());
                  path += "/" + DBUtil.encodeSegment(XmlSchemaComponentNode.this.component.getSchemaLocation());
                  // Build the URL of the component.
                  URL url = DBUtil.buildURL(XmlSchemaComponentNode.this.getSession().getSessionInfo(), path, false);

                  // Open the URL in a page.
                  opener.openURL(url, "text/xsd");
                  return true;
               } catch (IOException e) {
                  // A failure to build or open the URL is shown as an error message, and the
                  // action reports false.
                  XmlSchemaComponentNode.this.presentMessage(new ErrorMessage(e, getDisplayName()));
                  return false;
               }
            }
         };
      } else {
         return super.getAction(action);
      }
   }

   @Override
   public boolean allowsChildren() {
      return false;
   }
    
}
