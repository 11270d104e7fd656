/*
 * Represents a Documentum folder in the database tree by wrapping a DataObject and casting its
 * session to DocumentumCMSSession for listing, copy, move, delete, rename, import and creation.
 * Expanding the node asks the service provider for the folder contents. Each child becomes a
 * folder node, a virtual document node or a plain document node, and document children get a
 * DocumentumPath built from the child's id, this folder's path and the child's name. getAction
 * builds context actions on each request, and their inner classes call back into the node's own
 * methods. Drops from other folder nodes of the same session are passed to DocumentumDropHelper.
 */
package ro.dalvetec.db.nxd.documentum;

import com.emc.documentum.fs.datamodel.core.DataObject;
import com.emc.documentum.fs.datamodel.core.properties.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ro.dalvetec.db.action.ActionBase;
import ro.dalvetec.db.action.ContextAction;
import ro.dalvetec.db.action.CopyActionBase;
import ro.dalvetec.db.action.CopyItemAction;
import ro.dalvetec.db.action.CreateDocumentAction;
import ro.dalvetec.db.action.CreateFolderAction;
import ro.dalvetec.db.action.DeleteActionBase;
import ro.dalvetec.db.action.DeleteItemAction;
import ro.dalvetec.db.action.InsertXmlAction;
import ro.dalvetec.db.action.MoveActionBase;
import ro.dalvetec.db.action.MoveCopyAction;
import ro.dalvetec.db.action.MoveItemAction;
import ro.dalvetec.db.action.NewDocumentDescriptor;
import ro.dalvetec.db.action.OpenAction;
import ro.dalvetec.db.action.OpenWithAction;
import ro.dalvetec.db.action.RenameItemAction;
import ro.dalvetec.db.base.ConnectionException;
import ro.dalvetec.db.base.DBNode;
import ro.dalvetec.db.context.ConnectionContext;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.DropHandler;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.ui.ViewContext;

public class DocumentumFolderNode extends ContainerNode implements DocumentumAttributes, DropHandler {

  private static Logger LOGGER = Logger.getLogger(DocumentumSupport.class.getName());
  
  /**
   * The data object holding the folder information.
   */
  protected DataObject dataObject;
  
  /**
   * Creates a documentum folder node.
   * 
   * @param object The node data object.
   * @param session The session.
   */
  public DocumentumFolderNode(DataObject object, NXDSession session) {
    super(session);
    // Listing, folder creation and document creation call getIdentity() on this object, so it must
    // be non-null for them; getProperties is the only method here that checks it for null.
    this.dataObject = object;
  }

  /**
   * Fetch the list of documents/folders contained inside.
   * 
   * @return The list of document and folder nodes.
   * @throws ConnectionException Any connection exception.
   * @throws DataException could also be thrown.
   */
  @Override
  public List getInternalList(boolean depth)
      throws ConnectionException, DataException {
    // A new list is built on every call, and nothing is cached on the node.
    List result = new ArrayList();
    DocumentumCMSSession session = (DocumentumCMSSession)getSession();
    // Computed once and reused as the parent folder of every document child's path.
    String folderPath = DocumentumCMSSession.getObjectPath(this);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Get internal list for: " + folderPath);
    }
    // A null result is treated as an empty folder and yields an empty list.
    List objects = session.getServiceProvider().getFolderContents(dataObject.getIdentity());
    if (objects != null) {
      for (Iterator iter = objects.iterator(); iter.hasNext();) {
        // This local shadows the field, so inside the loop dataObject is the child, not this
        // folder.
        DataObject dataObject = (DataObject) iter.next();
        DBNode childNode = null;
        // The folder test is checked first, and folders get no DocumentumPath. Every other child
        // is a document, split by the virtual-document flag.
        if (DocumentumCMSSession.isFolder(dataObject)) {
          childNode =  new DocumentumFolderNode(dataObject, session);
        } else {
          // Test if dataObject is virtual document or not
          final boolean virtualDocument = DocumentumCMSSession.isVirtualDocument(dataObject);
          // Example: with folderPath "/Cabinet/Docs" and the name "a.xml", getFullPath gives
          // "/Cabinet/Docs/a.xml". For a virtual document the qualified string also gains the
          // "$VD$/" prefix.
          DocumentumPath dPath = 
            new DocumentumPath(
                dataObject.getIdentity().getValueAsString(), 
                folderPath, 
                DocumentumCMSSession.getObjectName(dataObject),
                virtualDocument);
          if (virtualDocument) {
            childNode = new VirtualDocumentNode(dataObject, session, dPath);
          } else {
            childNode = new DocumentumNode(dataObject, session, dPath);
          }
        } 
        // Links each child back to this folder before it is returned, so later getParent() calls
        // on the child reach this node.
        childNode.setParent(this);
        result.add(childNode);
      }
    }
    return result;
  }

  /**
   * @return The XPath expression.
   */
  @Override
  public String getXPathExpression() {
    return DocumentumCMSSession.getObjectPath(this);
  }

  /**
   * @return The node name.
   */
  @Override
  public String getName() {
    // A null name from the session helper becomes an empty string, so callers never get null.
    String name = DocumentumCMSSession.getObjectName(dataObject);
    return (name != null ? name : "");
  }
  
  /**
   * @return The icon ID of a folder.
   */
  @Override
  public String getIconID() {
    return "xmlSchema";
  }
  
  public String copyItem(){
    DocumentumCMSSession session = (DocumentumCMSSession)getSession();
    // The session receives this folder's data object and its parent node with a null third
    // argument. The returned id goes back through CopyAction.doCopy.
    String id = session.copy(dataObject, getParent(), null);
    return id;
  }
    
  /**
   * Moves the object to another destination.
   * 
   * @param destinationPath The destination folder path.
   * @param viewContext The view context.
   * @return The object reference to the new item.
   */
  @Override
  public String moveObject(ResourceRef destinationPath, ViewContext viewContext){
    DocumentumCMSSession session = (DocumentumCMSSession)getSession();
    // Neither argument is read. The session receives the data object and the parent node, and
    // MoveAction relies on this when it passes two nulls.
    String id = session.move(dataObject, getParent(), null);
    return id;
  }

  /**
   * Drop another node inside this one.
   * 
   * @param object The dropped object.
   * @param context The view context.
   * @return Always <code>null</code>.
   */
  @Override
  public String dropInto(ResourceRef object, ViewContext context) {
    return null;
  }

  /**
   * Deletes the folder.
   */
  @Override
  public boolean deleteNode(boolean sync) {
    DocumentumCMSSession session = (DocumentumCMSSession)getSession();  
    // The sync flag is not read, and the result is whatever the session's delete reports.
    return session.delete(dataObject);
  }

  /**
   * The body is empty, so no attributes are written back from this node.
   */
  @Override
  public void saveAttributes() {
  }

  @Override
  protected String getNewFolderLabel() {
    // The label is the localized New_folder message followed by "...".
    return messages.getString("New_folder") + "...";
  }

  @Override
  public boolean createFolder() {
    // The folder's identity is passed so the session creates the new folder inside this one.
    return ((DocumentumCMSSession)getSession()).createNewFolder(this, dataObject.getIdentity());
  }

  @Override
  public boolean renameItem() {
    return ((DocumentumCMSSession)getSession()).rename(dataObject);
  }

  @Override
  public boolean importFiles() {
		// Imported resources are placed under this folder's data object.
		return ((DocumentumCMSSession)getSession()).importResources(this, this.dataObject);
  }

  @Override
  public ActionBase getAction(Class id) {
    // Ids are matched by exact class equality, so a subclass of a listed action class does not
    // match. Open actions return null for folders, and any id not handled here falls back to the
    // superclass.
    if(OpenAction.class.equals(id) || OpenWithAction.class.equals(id)) {
      // Suppress the open actions
      return null;
    }
    if(CreateFolderAction.class.equals(id)) {
      return new NewFolderAction();
    }
    if(CreateDocumentAction.class.equals(id)) {
      return  new NewDocumentAction();
    }
    if(InsertXmlAction.class.equals(id)) {
      return new ImportAction();
    }
    if(RenameItemAction.class.equals(id)) { 
      return new RenameAction();
    }
    if(CopyItemAction.class.equals(id)) {
      return new CopyAction();
    }
    if(MoveItemAction.class.equals(id)) {
      return new MoveAction();
    }
    if(DeleteItemAction.class.equals(id)) {
      // The anonymous delete action forwards its own sync flag to deleteNode and takes its dialogs
      // from the session's dialogs provider.
      return  new DeleteActionBase(this) {
        @Override
        public boolean perform() {return DocumentumFolderNode.this.deleteNode(isSync());}
        @Override
        public ConnectionContext getConnectionContext(){return DocumentumFolderNode.this.getSession().
          getDialogsProvider();
        }
      };
    }
    if (MoveCopyAction.class.equals(id)) {
      // The generic move/copy action is bound to this node.
      return new MoveCopyActionImpl(this);
    }
    return super.getAction(id);
  }

  // -------------------- Attributes -------------
  
  @Override
  public Map getProperties() {
    // A LinkedHashMap keeps insertion order, so r_object_id comes first and the other properties
    // follow in the data object's order. If a property is also named r_object_id, its value
    // replaces the identity string but the key keeps first place.
    Map result = new LinkedHashMap();
    if (dataObject != null) {
      result.put(OBJECT_ID_ATTR, dataObject.getIdentity().getValueAsString());
      // Get all properties values
      for (Iterator iterator = dataObject.getProperties().iterator(); iterator.hasNext();) {
        Property property  = (Property) iterator.next();
        result.put(property.getName(), property.getValueAsString());
      }
    }
    return result;
  }
  
  /**
   * @return <code>true</code>, the folder is editable.
   */
  @Override
  public boolean isEditable() {
    return true;
  }

  /**
   * Accepts another folder node from the same session.
   * @param object The object .
   * @param internalDrag Flag for internal drag.
   */
  @Override
  public boolean acceptsDrop(Object object,  boolean internalDrag) {
    // Only another DocumentumFolderNode other than this one qualifies. A document node is refused
    // even from the same session.
    boolean accepts = object instanceof DocumentumFolderNode        
        && object != this;
    if (accepts) {
      DBNode node = (DBNode) object;
      // Sessions are compared by reference, so a folder from a different session instance is
      // refused even for the same server.
      accepts =  getSession() == node.getSession();
    }
    return accepts;
  }
  
  @Override
  public boolean dropOn(Object resource, ViewContext context) {
    // The helper's outcome is not checked, and true is returned in every case.
    DocumentumDropHelper.dropOn(this, this.dataObject, resource);
    return true;
  }
  
  @Override
  public boolean dropInsert(Object resource, ViewContext context){
    DocumentumDropHelper.dropInsert(this, this.dataObject, resource);
    return true;
  }

  /**
   * @return <code>true</code> for Documentum node.
   */
  @Override
  public boolean isDocumentum() {
    return true;
  }
  
  /**
   * Returns position 10, the highest set in this class; Import and Copy use 6 and New document
   * uses 9.
   */
  private class NewFolderAction extends NewFolderBaseAction implements ContextAction {
    @Override
    public int getPosition() {
      return 10;
    }
  }
  
  private class RenameAction extends RenameBaseAction implements ContextAction {}
  
  /**
   * Overwrite import action display name.
   */
  private class ImportAction extends ImportBaseAction implements ContextAction{
    public ImportAction() {
			// The superclass receives the literal "Import" rather than a localized message.
			super("Import");
    }

    @Override
    public int getPosition() {
      return 6;
    }    
  }
  
  /**
   * setDescriptor must be called before perform; otherwise a null descriptor reaches the session.
   */
  private class NewDocumentAction implements CreateDocumentAction, ContextAction  {

    private NewDocumentDescriptor descriptor;
    
    @Override
    public int getPosition() {
      return 9;
    }

    @Override
    public String getDisplayName() {
      return messages.getString("New_document") + "...";
    }

    @Override
    public String getActionId() {
      return "New_document";
    }

    @Override
    public String getIconKey() {
      return null;
    }

    @Override
    public boolean perform() {
      // The outer folder node and its identity tell the session where to create the document.
      return ((DocumentumCMSSession)getSession()).createNewDocument(DocumentumFolderNode.this, dataObject.getIdentity(), descriptor);
    }

    @Override
    public void setDescriptor(NewDocumentDescriptor descriptor) {
      this.descriptor = descriptor;
    }
  }
  
  private class CopyAction extends CopyActionBase implements ContextAction {

    public CopyAction() {
      // The copy action is bound to the outer folder's session.
      super(DocumentumFolderNode.this.getSession());
    }

    @Override
    protected String doCopy() {
      return DocumentumFolderNode.this.copyItem();
    }

    @Override
    public String getIconKey() {
      return null;
    }

    @Override
    public int getPosition() {
      return 6;
    }
    
    /**
     * @see CopyActionBase#getDisplayName()
     */
    @Override
    public String getDisplayName(){
      // The base display name gets "..." appended.
      return super.getDisplayName() + "...";
    }
  }
  
  /**
   * doMove is final, so subclasses cannot change how the move is delegated.
   */
  protected class MoveAction extends MoveActionBase implements ContextAction{

    public MoveAction() {
      super(DocumentumFolderNode.this.getSession());
    }

    @Override
    protected final String doMove(){
      // Passing nulls is possible only because moveObject does not read its arguments.
      return DocumentumFolderNode.this.moveObject(null, null);
    }
  }

}
