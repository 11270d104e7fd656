/*
 * Represents one Documentum repository object, held as a DataObject, as a tree node. It decides
 * which actions to offer from its lock state and read-only flag, and carries them out through the
 * DocumentumCMSSession cast from getSession(). Lock state is read from the current DataObject on
 * every query. Checkout, check-in, cancel checkout and conversion replace the dataObject field
 * with the object the session returns or refreshes, so later action choices see the new state.
 * Dropping another document node adds a relationship; any other drop source goes to
 * DocumentumDropHelper. Open and edit resolve a content type from the object's a_content_type
 * property, then hand the resource to an OpenCallback.
 */
package ro.dalvetec.db.nxd.documentum;

import com.emc.documentum.fs.datamodel.core.DataObject;
import com.emc.documentum.fs.datamodel.core.properties.Property;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.b.TreeNode;
import ro.dalvetec.db.c.ConnectionContext;
import ro.dalvetec.db.core.DBMessagePresenter;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceNode;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.f.ActionBase;
import ro.dalvetec.db.f.ActionProgress;
import ro.dalvetec.db.f.AddRelationshipNodeAction;
import ro.dalvetec.db.f.CancelCheckoutNodeAction;
import ro.dalvetec.db.f.CheckInNodeAction;
import ro.dalvetec.db.f.CheckOutNodeAction;
import ro.dalvetec.db.f.ContextAction;
import ro.dalvetec.db.f.ConvertNodeAction;
import ro.dalvetec.db.f.CopyNodeAction;
import ro.dalvetec.db.f.CopyNodeActionBase;
import ro.dalvetec.db.f.DeleteNodeAction;
import ro.dalvetec.db.f.DeleteNodeActionBase;
import ro.dalvetec.db.f.DisabledNodeAction;
import ro.dalvetec.db.f.EditNodeAction;
import ro.dalvetec.db.f.EditWithNodeAction;
import ro.dalvetec.db.f.ExportNodeAction;
import ro.dalvetec.db.f.MoveCopyAction;
import ro.dalvetec.db.f.MoveNodeAction;
import ro.dalvetec.db.f.MoveNodeActionBase;
import ro.dalvetec.db.f.OpenCallback;
import ro.dalvetec.db.f.OpenNodeAction;
import ro.dalvetec.db.f.OpenWithNodeAction;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.exml.editor.StatusMessage;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.util.URLUtil;

public class DocumentumDocumentNode extends ChildResource implements ContainerNode, ResourceNode {

	/**
	 * Not final: checkOut, CheckInAction, CancelCheckoutAction and ConvertAction swap in the
	 * server's updated object. getProperties tolerates a null value here.
	 */
	protected DataObject dataObject;
	/**
	 * When true, getAction returns null for copy, move, delete and add relationship, and
	 * addRelationship does nothing.
	 */
	private final boolean readOnly;
	public DocumentumDocumentNode(DataObject dataObject, NXDSession session, NXDLocator locator, boolean readOnly){
		super(session, locator);
		this.dataObject = dataObject;
		this.readOnly = readOnly;
	}

	/**
	 * Delegates with readOnly false, so every action that depends on the flag can be offered.
	 */
	public DocumentumDocumentNode(DataObject dataObject, NXDSession session, NXDLocator locator){
		this(dataObject, session, locator, false);
	}
	
	@Override
	public String getXPathExpression() {
		return DocumentumCMSSession.getObjectPath(this);
	}

	@Override
	public String getName() {
		String userName = DocumentumCMSSession.getObjectName(dataObject);
		// The object name may be null
		return userName != null ? userName : "";
	}

	@Override
	public String getDecoratedIconID() {
		// Gives the overlay icon: "lockOwned" when the current user holds the lock, "lockOther"
		// for any other lock owner, and null when there is no lock owner.
		if(isLocked()){
			if(isCheckedOutByUser()){
				return "lockOwned";
			}
			return "lockOther";
		}
		return null;
	}

	@Override
	public ActionBase getDoubleClickAction() {
		// A document the user has checked out opens for editing on double-click; otherwise the
		// inherited behaviour applies.
		if(isCheckedOutByUser()){
			return getAction(EditNodeAction.class);
		}
		return super.getDoubleClickAction();
	}
	
	@Override
	public ActionBase getAction(Class c) {
		// Requested classes are matched by exact equality, and a null result means the action is
		// not offered. Several branches combine the class test with a state test, so a failed
		// state test falls through to super.getAction(c). For example, EditNodeAction on an object
		// locked by someone else ends in the superclass.
		if (DisabledNodeAction.class.equals(c)) {
			return null;
		}
		else if (CopyNodeAction.class.equals(c)) {
			return readOnly ? null : new CopyAction();
		}
		else if (MoveNodeAction.class.equals(c)) {
			// We only support move action in non-readonly not lock mode
			return readOnly || isLocked() ? null : new MoveAction();			
		}
		else if (DeleteNodeAction.class.equals(c)) {
			// We only support delete action in non-readonly not lock mode
			return readOnly || isLocked() ? null : new DeleteNodeActionBase(this){
				// Deletion goes straight to delete2, which ignores the show-dialog flag.
				@Override
				public boolean execute() {
					return delete2(isShowDialog());
				}
				
				@Override
				public ConnectionContext getConnectionContext() {
					return DocumentumDocumentNode.this.getSession().getDialogsProvider();
				}
			};
		}
		else if (ExportNodeAction.class.equals(c)) {
			// Export is offered even for read-only or locked objects.
			return new ExportAction();
		}
		else if (OpenNodeAction.class.equals(c)) {
			// The plain Open action never checks out. Its content type starts null and is resolved
			// on execute.
			return new OpenReadOnlyAction(messages.getMessage("Open") + " (Read-only)", "Open", 6, null);
		}
		else if (EditNodeAction.class.equals(c) && (!isLocked() || isCheckedOutByUser())) {
			// We only support edit action in not locked or locked by us mode
			return new EditAction(messages.getMessage("Edit"), "Edit", 4, null);
		}
		else if (OpenWithNodeAction.class.equals(c)) {
			return new OpenWithAction();
		}
		else if (EditWithNodeAction.class.equals(c) && (!isLocked() || isCheckedOutByUser())) {
			// We only support edit action in not locked or locked by us mode
			return new EditWithAction();
		}
		else if (CheckInNodeAction.class.equals(c) && isCheckedOutByUser()) {
			return new CheckInAction();
		}
		else if (CancelCheckoutNodeAction.class.equals(c) && isCheckedOutByUser()) {
			return new CancelCheckoutAction();
		}
		else if (CheckOutNodeAction.class.equals(c) && !isLocked()) {
			// We only support checkout action in not lock mode
			return new CheckOutAction(DocumentumCMSSession.isVirtualDocument(dataObject));
		}
		else if (AddRelationshipNodeAction.class.equals(c)) {
			// A null target makes execute call the session's addRelationship with this node and a
			// null object.
			return readOnly ? null : new AddRelationshipAction(null);
		}
		else if (ConvertNodeAction.class.equals(c) && !DocumentumCMSSession.hasVirtualDocumentChildren(dataObject) && (!isLocked() || isCheckedOutByUser())) {
			//We only support when object has no virtual document children and is not locked or locked by us
			return new ConvertAction(!DocumentumCMSSession.isVirtualDocument(dataObject));
		}
		else if (MoveCopyAction.class.equals(c)) {
			// Offered whatever the read-only and lock state.
			return new MoveCopyActionImpl(this);
		}
		else {
			// Also reached when a class matches but its state condition fails.
			return super.getAction(c);
		}
	}

	@Override
	public Map getProperties() {
		// Insertion order is kept, so r_object_id comes first and the properties follow in
		// DataObject order. A property with an already-used name overwrites the value but keeps
		// the first position. A null dataObject gives an empty map.
		Map result = new LinkedHashMap();		
		if (dataObject != null) {
			result.put("r_object_id",dataObject.getIdentity().getValueAsString());
			for (Iterator i=dataObject.getProperties().iterator(); i.hasNext();) {
				Property p = (Property)i.next();
				result.put(p.getName(), p.getValueAsString());
			}
		}
		return result;
	}

	@Override
	public String getIconID() {
		return null;
	}

	@Override
	public int getNodeType() {
		return 7;
	}

	
	/**
	 * An explicit content type is passed through unchanged. Without one, an empty extension on
	 * resource.url forces "text/xml", and any other extension passes null so the callback chooses.
	 * An IOException is shown as an error message and yields false.
	 */
	public boolean openResource(OpenCallback callback, String contentType) {
		try {
			URL url = getResourceURL();
			if (contentType != null) {
				callback.openURL(url, contentType);
			} else {
				String ext = URLUtil.getExtension(resource.url);
				if (ext.equals("")) {
					callback.openURL(url, "text/xml");
				}
				else { 
					callback.openURL(url, null);
				}
			}
			return true;
		} catch (IOException e) {
			String url = DBUtil.getDisplayURL(resource.url);
			presentMessage(new ErrorMessage(2, messages.getMessage("Could_not_open_the_resource") + " " + url + "\n" + e.getMessage(), null));
			return false;
		}
	}

	@Override
	protected boolean rename2() {		
		return ((DocumentumCMSSession)getSession()).rename(dataObject);
	}

	public String copyObject() {				
		// Copies into this node's own parent, passing null as the third argument.
		return ((DocumentumCMSSession)getSession()).copy(dataObject, getParent(), null);
	}

	@Override
	public String moveObject(ResourceRef resourceRef, ViewContext context) {
		// The resource reference and view context are ignored; the object is moved relative to its
		// current parent, just as in copyObject.
		return ((DocumentumCMSSession)getSession()).move(dataObject, getParent(), null);
	}

	@Override
	public String dropInto(ResourceRef resourceRef, ViewContext context) {
		// Nothing can be dropped into a document node, so no result is produced.
		return null;
	}

	@Override
	protected boolean delete2(boolean showDialog) {
		// The showDialog flag is not consulted; the session deletes the object directly.
		return ((DocumentumCMSSession)getSession()).delete(dataObject);
	}

	@Override
	public void dispose() {
		;
	}

	@Override
	public boolean isEditable() {
		return true;
	}
	/////////////////////////////////////////////
	// DnD
	/////////////////////////////////////////////

	@Override
	public boolean acceptsDrop(Object src, boolean isCopy) {
		// The ternary binds looser than &&, so the session check runs only when canAccept holds
		// and src is a TreeNode other than this. Moving another document node onto a locked target
		// is refused, though copying it is allowed. A source from a different session object,
		// compared by reference, is always refused.
		boolean canAccept = !(src instanceof DocumentumDocumentNode) || isCopy || !isLocked();
		return canAccept && ((src instanceof TreeNode) && src != this) 
			? (getSession() == ((TreeNode)src).getSession()) : false;
	}

	@Override
	public boolean dropOn(Object src, ViewContext context) {
		if (src instanceof DocumentumDocumentNode) {			
			// A document dropped on a document becomes a relationship rather than a move or copy,
			// and the method reports false. Other sources go to the helper and report true.
			addRelationship((DocumentumDocumentNode)src);
			return false;
		}
		else {
			DocumentumDropHelper.dropOn(this, dataObject, src);
			return true;
		}
	}

	@Override
	public boolean dropInsert(Object src, ViewContext context) {
		if (src instanceof DocumentumDocumentNode) {
			addRelationship((DocumentumDocumentNode)src);
			return false;
		}
		else {
			DocumentumDropHelper.dropInsert(this, dataObject, src);
			return true;
		}
	}

	private void addRelationship(DocumentumDocumentNode relationshipParent) {
		// Both nodes must be writable, or nothing happens. If the dragged node is a virtual
		// document, an AddRelationshipAction targeting its object is shown in the session's action
		// dialog. Otherwise the relationship is added at once, with the dragged node as parent and
		// this node's object as the child.
		if (!readOnly && !relationshipParent.readOnly) {
			if (DocumentumCMSSession.isVirtualDocument(relationshipParent.dataObject)) {				
				ArrayList actions = new ArrayList();
				actions.add(new AddRelationshipAction(relationshipParent.dataObject));
				((DocumentumCMSSession)getSession()).getDialogsProvider().showActions(actions, true);				
			} else {			
				((DocumentumCMSSession)getSession()).addRelationship(relationshipParent, this.dataObject);
			}			
		}
	}

	private boolean isLocked(){
		// Locked means the lock owner is neither null nor empty. It reflects the DataObject as
		// last fetched, not a new server query.
		String lockOwner = DocumentumCMSSession.getLockOwner(dataObject);
		return lockOwner != null && lockOwner.length() > 0;
	}
	
	private boolean isCheckedOutByUser() {
		// Whether the current user holds the checkout is decided by the session, not by comparing
		// names here.
		return ((DocumentumCMSSession)getSession()).isCheckedOutAndOwned(dataObject);
	}
	
	/**
	 * Protected, unlike the other actions. The move passes null for both the reference and the
	 * context, which moveObject ignores anyway.
	 */
	protected class MoveAction extends MoveNodeActionBase implements ContextAction {

		public MoveAction() {
			super(DocumentumDocumentNode.this.getSession());
		}

		@Override
		protected final String getMoveResult() {
			return moveObject(null, null);
		}
	}

	/**
	 * Only copies the object; the label gains an ellipsis and the priority is fixed at 6.
	 */
	private class CopyAction extends  CopyNodeActionBase implements ContextAction {
		public CopyAction() {			
			super(DocumentumDocumentNode.this.getSession());
		}

		@Override
		protected String getCopyResult() {
			return copyObject();
		}

		@Override
		public String getDescription() {
			return null;
		}
		@Override
		public int getPriority() {
			return 6;
		}	
		@Override
		public String getLabel() {
			return super.getLabel() + "...";
		}

	}
	private class AddRelationshipAction implements AddRelationshipNodeAction, ContextAction {
		
		/**
		 * Null when the action comes from getAction; set to the dragged virtual document's object
		 * when it comes from addRelationship.
		 */
		private final DataObject target;
		
		public AddRelationshipAction(DataObject target){
			this.target = target;
		}
		@Override
		public int getPriority() {
			return 6;
		}
		
		@Override
		public String getLabel() {			
			return messages.getMessage("Add_relationship") + "...";
		}
		
		@Override
		public String getActionName() {			
			return "Add_relationship";
		}
		
		@Override
		public String getDescription() {
			return null;
		}
		
		@Override
		public boolean execute() {
			return ((DocumentumCMSSession) getSession()).addRelationship(DocumentumDocumentNode.this, target);
		}
	}
	
	/**
	 * Never executes anything itself and always returns false. The chosen open action comes from
	 * createOpenAction, which ignores the requested priority and uses 6.
	 */
	private class OpenWithAction implements OpenWithNodeAction {

		@Override
		public int getPriority() {
			return 6;
		}

		@Override
		public String getLabel() {
			return messages.getMessage("Open_with");
		}

		@Override
		public String getActionName() {
			return "Open_with";
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public boolean execute() {
			return false;
		}
		
		@Override
		public OpenNodeAction createOpenAction(String label, String actionName, int actionPriority, String icone) {
			return new OpenReadOnlyAction(label, actionName, 6, icone);
		}
		
	}
	/**
	 * Like OpenWithAction but for editing. Each created EditAction checks out the object if it is
	 * unlocked.
	 */
	private class EditWithAction implements EditWithNodeAction {

		@Override
		public int getPriority() {
			return 6;
		}

		@Override
		public String getLabel() {
			return messages.getMessage("Edit_with");
		}

		@Override
		public String getActionName() {
			return "Edit_with";
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public boolean execute() {
			return false;
		}
		
		@Override
		public EditNodeAction createEditAction(String label, String actionName, int actionPriority, String icone) {
			return new EditAction(label, actionName, 6, icone);
		}
		
	}
	
	private class CheckInAction implements CheckInNodeAction {
		
		/**
		 * Set through setCheckInCallback before execute; it stays null if never set and is passed
		 * to the session as is.
		 */
		private OpenCallback callback;
		
		@Override
		public boolean execute() {
			DocumentumCMSSession session = (DocumentumCMSSession) getSession();
			DocumentumResource documentumResource = (DocumentumResource)resource;
			
			// The session returns the checked-in object, or null on failure. On success both the
			// node's dataObject and the resource's objectId move to the new identity, so later
			// opens address the checked-in object.
			DataObject temp = session.checkin(dataObject, documentumResource, callback);
			if (temp != null) {
				dataObject = temp;
				documentumResource.objectId = dataObject.getIdentity().getValueAsString();				
			}
			return temp != null;
		}
			
		@Override
		public String getActionName() {
			return "Check_in";
		}
		
		@Override
		public String getLabel() {
			return messages.getMessage("Check_in") + "...";
		}
		
		@Override
		public int getPriority() {
			return 6;
		}
		
		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public void setCheckInCallback(OpenCallback callback) {
			this.callback = callback; 
		}

	}
	
	private class CancelCheckoutAction implements CancelCheckoutNodeAction, ContextAction {

		private OpenCallback callback;
		
		@Override
		public boolean execute() {			
			DocumentumCMSSession session =  (DocumentumCMSSession)getSession();
			// The resource comes from getResourceInfo() and must be a DocumentumResource. On
			// success the object is refreshed so isLocked stops reporting the old lock.
			boolean res = session.cancelCheckout(dataObject, (DocumentumResource)getResourceInfo(), callback);
			if (res) {
				dataObject = session.refresh(dataObject);
			}
			return res;
		}
		
		@Override
		public String getActionName() {
			return "Cancel_checkout";
		}
		
		@Override
		public String getLabel() {
			return messages.getMessage("Cancel_checkout") + "...";
		}
		
		@Override
		public int getPriority() {
			return 6;
		}
		
		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public void setCancelCheckoutCallback(OpenCallback callback) {
			this.callback = callback;
		}

	}
	
	private class CheckOutAction implements CheckOutNodeAction {

		/**
		 * getAction sets this for virtual documents, whose label then ends in "...".
		 */
		private final boolean withEllipsis;

		public CheckOutAction(boolean withEllipsis){
			this.withEllipsis = withEllipsis;
		}
		
		@Override
		public boolean execute() {

			return checkOut();			
		}
		
		@Override
		public String getActionName() {
			return "Check_out";
		}
		
		@Override
		public String getLabel() {
			return messages.getMessage("Check_out") + (withEllipsis ? "..." : "");
		}
		
		@Override
		public int getPriority() {
			return 6;
		}
		
		@Override
		public String getDescription() {
			return null;
		}
	}
	
	/**
	 * Shared by CheckOutAction and EditAction. On failure the previous DataObject is kept, so the
	 * lock state is unchanged.
	 */
	private boolean checkOut() {
		DataObject temp = ((DocumentumCMSSession)getSession()).checkout(dataObject);
		boolean res = temp != null;
		if (res) {
			dataObject = temp;
		}
		return res;
	}

		
	private class ConvertAction implements ConvertNodeAction, ContextAction {

		/**
		 * getAction passes the opposite of the object's current virtual state, so the action
		 * always converts to the other kind.
		 */
		private final boolean toVirtual;

		public ConvertAction(boolean toVirtual){
			this.toVirtual = toVirtual;
		}
		
		@Override
		public int getPriority() {
			return 6;
		}

		@Override
		public String getLabel() {
			return messages.getMessage(toVirtual ? "Convert_to_vd" : "Convert_to_sd");
		}
		
		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public String getActionName() {
			return toVirtual ? "Convert_to_vd" : "Convert_to_sd";
		}

		@Override
		public boolean execute() {
			DocumentumCMSSession session = (DocumentumCMSSession) getSession();
			// Success only means a non-null result. The object is then refreshed, so the labels and
			// the conversion offered see the converted state.
			boolean res = session.convertToVD(dataObject, toVirtual) != null;
			if (res) {
				dataObject = session.refresh(dataObject);
			}
			return res;
		}

	}
	
	private class EditAction implements EditNodeAction, ActionProgress {
		
		/**
		 * Starts at 0, and finished sets it to 2 on a false result. It is never reset, so once an
		 * instance finishes with false, later finishes also report failure.
		 */
		int status = 0;
		/**
		 * The presenter is captured when the action is constructed, not when the status is shown.
		 */
		DBMessagePresenter messagePresenter = getSession().getDBMessagePresenter();
		private final String label, name;
		private final int priority;
		private String contentType;
		private OpenCallback callback;
		/**
		 * True only when this execute performed the checkout itself, not when the user already
		 * held the lock.
		 */
		private boolean checkedOut = false;

		public EditAction(String label, String name, int priority, String contentType){
			this.label = label;
			this.name = name;
			this.priority = priority;
			this.contentType = contentType;
		}
		
		@Override
		public String getLabel() {
			return this.label;
		}

		@Override
		public String getActionName() {
			return this.name;
		}

		@Override
		public int getPriority() {
			return this.priority;
		}

		@Override
		public String getDescription() {
		    return null;
		}

		@Override
		public void setCallback(OpenCallback callback) {
			this.callback = callback;
		}

		@Override
		public boolean wasCheckedOut() {
			return checkedOut;
		}
		
		@Override
		public boolean execute() {
			// There are three cases. An unlocked object is checked out and opened only if checkout
			// succeeds. An object locked by the current user opens without a new checkout. An
			// object locked by someone else prompts the user, and an answer of 0 opens it
			// read-only with the same callback instead. The method returns true in every case.
			boolean success = true;
			DocumentumCMSSession session = (DocumentumCMSSession)getSession();
			if (!isLocked()){
				checkedOut = checkOut();
				success = checkedOut;
			} else if(!isCheckedOutByUser()) {	
				success = false;
				
				final String objectOwner = DocumentumCMSSession.getLockOwner(dataObject);
				
				if(getSession().getDialogsProvider().showQuestion("Resource is already checked out by user: "
						+ objectOwner + "\n" + "Would you like to open it as ReadOnly?") == 0){
					OpenNodeAction openDocument = (OpenNodeAction) getAction(OpenNodeAction.class);
					if(openDocument != null){
						openDocument.setCallback(callback);
						openDocument.execute();
					}
				}
			}
			if (success) {				
				// A content type is looked up only when none was supplied. The result is stored in
				// the field, so later executes on this instance reuse it.
				String strCT = DocumentumCMSSession.getObjectProperty(dataObject,"a_content_type");
				if(contentType == null && strCT != null){
					contentType = DocumentumCMSSession.contentTypes.get(strCT);
				}
				// Opening happens on another thread; progress is reported through started and
				// finished.
				session.openCheckedOutResourceOnThread((DocumentumResource)resource, callback, contentType);
			}			
			return true;
		}
		
		@Override
		public void started() {
			messagePresenter.showStatus(
				new StatusMessage(messages.getMessage("Opening") + " " + getName() + " ...", false, 1));						
		}
		
		@Override
		public void finished(boolean result) {			
			if (!result) {
				status = 2;
			}
			messagePresenter.showStatus(
				new StatusMessage(messages.getMessage("Open") + " " + getName() + " - " + 
							(status == 0 ? messages.getMessage("Successfull") :  messages.getMessage("Failed")) , false, status ));			
		}
	}

	/**
	 * Opens the current content without checking out or locking, whatever the object's lock state.
	 */
	private class OpenReadOnlyAction implements OpenNodeAction, ActionProgress {
		
		int status = 0;
		DBMessagePresenter messagePresenter = getSession().getDBMessagePresenter();
		private final String label, name;
		private final int priority;
		private String contentType;
		private OpenCallback callback;

		public OpenReadOnlyAction(String label, String name, int priority, String contentType){			
			this.label = label;
			this.name = name;
			this.priority = priority;
			this.contentType = contentType;
		}
		
		@Override
		public void setCallback(OpenCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public int getPriority() {
			return this.priority;
		}

		@Override
		public String getLabel() {
			return this.label;
		}

		@Override
		public String getActionName() {
			return this.name;
		}

		@Override
		public String getDescription() {
		    return null;
		}

		@Override
		public boolean execute() {			
			// Same lookup as in EditAction. The resolved type is stored in contentType, so it
			// persists across executes of this instance.
			String strCT = DocumentumCMSSession.getObjectProperty(dataObject,"a_content_type");
			if(contentType == null && strCT != null){
				contentType = DocumentumCMSSession.contentTypes.get(strCT);
			}			
			return openResource(callback, contentType);
		}
	
		@Override
		public void started() {
			messagePresenter.showStatus(
				new StatusMessage(messages.getMessage("Opening") + " " + getName() + " ...", false, 1));						
		}
		
		@Override
		public void finished(boolean result) {			
			if (!result) {
				status = 2;
			}
			messagePresenter.showStatus(
				new StatusMessage(messages.getMessage("Open") + " " + getName() + " - " + 
							(status == 0 ? messages.getMessage("Successfull") :  messages.getMessage("Failed")) , false, status ));			
		}
		
	}
	
	@Override
	public boolean isDocumentum() {
		return true;
	}
	
	/**
	 * Inherits the export behaviour unchanged and overrides only the priority, the label (with
	 * ellipsis) and the action name.
	 */
	private class ExportAction extends ChildResource.ExportResourceAction implements ContextAction {

		private ExportAction() {
			super();
		}
		
		@Override
		public int getPriority() {
			return 6;
		}
		
		@Override
		public String getLabel() {
			return messages.getMessage("Export") + "...";
		}

		@Override
		public String getActionName() {
			return "Export";
		}
	}
}
