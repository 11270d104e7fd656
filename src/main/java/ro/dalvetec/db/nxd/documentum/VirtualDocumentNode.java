/*
 * Tree node for a Documentum virtual document. It acts as a DocumentumNode, but it always allows
 * children, uses its own icon, and lists its components instead of folder contents when expanded.
 * Every component is created with the component flag set and becomes a VirtualDocumentNode if it
 * is itself virtual, so nested virtual documents can be expanded in turn.
 */
package ro.dalvetec.db.nxd.documentum;

import com.emc.documentum.fs.datamodel.core.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.db.action.ActionBase;
import ro.dalvetec.db.base.ConnectionException;
import ro.dalvetec.db.base.DBNode;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;

public class VirtualDocumentNode extends DocumentumNode {

  public VirtualDocumentNode(
      DataObject dataObject, 
      NXDSession session, 
      NXDLocator location,
      boolean isComponent) {
    super(dataObject, session, location, isComponent);
  }
  
  public VirtualDocumentNode(
      DataObject dataObject, 
      NXDSession session, 
      NXDLocator location) {
    // The folder listing uses this constructor, so a virtual document found directly in a folder
    // is not marked as a component.
    this(dataObject, session, location, false);
  }
  
  /**
   * The id for virtual document node icons.
   * 
   * @return Node icon ID.
   */
  @Override
  public String getIconID() {
    return "virtualDocumentIcon";
  }
  
  /**
   * Delegates the action creation to the document node.
   */
  @Override
  public ActionBase getAction(Class actionID) {
    return super.getAction(actionID);
    
  }
  
  /**
   * A virtual document always allows children.
   */
  @Override
  public boolean allowsChildren() {
    return true;
  }
  
  /**
   * Fetch the components of the virtual document.
   */
  @Override
  public List getInternalList(boolean login) throws ConnectionException, DataException {
    List result = new ArrayList();
    DocumentumCMSSession session = (DocumentumCMSSession)getSession();
    // This document's own object path becomes the parent folder in each component's
    // DocumentumPath.
    String folderPath = DocumentumCMSSession.getObjectPath(this);
    // Get the contents of the virtual document
    List objects = session.getServiceProvider().getVirtualDocumentComponents(dataObject.getIdentity());
    if (objects != null) {
      for (Iterator iter = objects.iterator(); iter.hasNext();) {
        // This local shadows the inherited field; within the loop it is the component, not this
        // document.
        DataObject dataObject = (DataObject) iter.next();
        DBNode document = null;
        // Test if dataObject is virtual document or not
        final boolean virtualDocument = DocumentumCMSSession.isVirtualDocument(dataObject);
        DocumentumPath dPath = 
          new DocumentumPath(
              dataObject.getIdentity().getValueAsString(), 
              folderPath, 
              DocumentumCMSSession.getObjectName(dataObject),
              virtualDocument);
        if (virtualDocument) {
          // The true flag marks the child as a component, which adds the "$CO$/" prefix to its
          // qualified path.
          document =
            new VirtualDocumentNode(dataObject, session, dPath, true);
        } else {
          document =
						new DocumentumNode(dataObject, session, dPath, true);
        }
        // Setting the parent links each component back to this virtual document before it is
        // returned.
        document.setParent(this);
        result.add(document);
      }
    }
    return result;
  }

}
