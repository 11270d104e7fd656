/*
 * Presents one X-Hive library as a browsable, editable container node identified by its base URI.
 * Each database operation requests access on the shared XHiveSession and looks the library up
 * again from the database root by that URI. It then acts on the library and commits when it
 * changes anything, and it always rolls back and closes resources in a finally block. The only
 * state this class keeps between calls is the name, the URI and the catalog flag. getInternalList
 * turns the library's children into catalog, library and resource nodes, getAction hands out the
 * action objects, and ChildEntryFactory creates libraries and stored resources under a given
 * library URI.
 */
package ro.dalvetec.db.nxd.nativexml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveBlobNodeIf;
import com.xhive.dom.interfaces.XhiveCatalogIf;
import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.DeleteAction;
import ro.dalvetec.db.actions.MoveCopyAction;
import ro.dalvetec.db.base.ConnectionException;
import ro.dalvetec.db.connection.ConnectionContext;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.xml.XmlUtil;

public class XhiveLibraryContainer extends ContainerNode {

    private static Logger log = Logger.getLogger(XhiveLibraryContainer.class
            .getName());
    /**
     * Library name read once at construction; getName returns this cached value without going to
     * the database.
     */
    private String name;
    /**
     * Cached catalog flag, refreshed by the constructor and by getInternalList and set by
     * addLocalCatalog. getAction reads it to decide whether the add-catalog action is offered, so
     * it can lag behind the database until one of those runs.
     */
    private boolean hasLocalCatalog = false;
    /**
     * Path of the library from the database root. Every operation resolves the library through it,
     * and it also serves as the node's XPath expression and as the key passed to session helpers
     * for insert checks and properties.
     */
    private String baseUri;

    public XhiveLibraryContainer(XHiveSession session, XhiveLibraryIf library) {
        super(session);

        this.name = library.getName();
        this.baseUri = XmlUtil.getBaseURI(library);
        // The flag is read from a fresh lookup by base URI rather than from the passed object;
        // when that lookup yields null the flag keeps its default false.
        XhiveLibraryIf xql = (XhiveLibraryIf) session
                .getXHiveSession().getDatabase().getRoot().getByPath(baseUri);
        if (xql != null) {
            hasLocalCatalog = xql.hasLocalCatalog();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List getInternalList(boolean deep)
            throws ConnectionException, DataException {

        if (log.isDebugEnabled()) {
            log
                    .debug("Get Internal List for :" + baseUri + " from thread "
                            + Thread.currentThread().getName());
        }
        XHiveSession session = (XHiveSession) getSession();
        // A new list is built on each call; if the library no longer resolves by its URI, the list
        // comes back empty.
        List list = new ArrayList();
        try {
            // Access must be granted before any database read; the matching rollback in finally
            // ends the session state even though listing changes nothing.
            session.requestAccess();
            XhiveLibraryIf xql = (XhiveLibraryIf) session
                    .getXHiveSession().getDatabase().getRoot().getByPath(
                            baseUri);
            if (xql != null) {
                // Refreshing the cached flag here keeps getAction in step with the catalog state
                // seen during the latest listing.
                hasLocalCatalog = xql.hasLocalCatalog();
                // When a local catalog exists and can be fetched, its node is added first, ahead
                // of all library children.
                if (hasLocalCatalog) {
                    XhiveCatalogIf catalog = xql.getCatalog();
                    if (catalog != null) {
                        XhiveCatalogRepo catalogRepo = new XhiveCatalogRepo(
                                session, catalog, xql);
                        catalogRepo.setParent(this);
                        list.add(catalogRepo);
                    }
                }
                // Children are sorted by interface: sub-libraries become containers, and documents
                // and blobs become resources whose path is this library's base URI plus the
                // child's name. Any other kind of child is skipped, and each new node gets this
                // container as its parent.
                for (Iterator iter = session.getChildren(xql);iter.hasNext();) {
                    Object o = iter.next();
                    if (o instanceof XhiveLibraryIf) {
                        XhiveLibraryContainer cont = new XhiveLibraryContainer(
                                session, (XhiveLibraryIf) o);
                        cont.setParent(this);
                        list.add(cont);
                    } else if (o instanceof XhiveDocumentIf) {
                        XhiveDocumentIf doc = (XhiveDocumentIf) o;
                        XhiveResource res = new XhiveResource(session, doc,
                                new XhiveResourcePath(baseUri,doc.getName()));
                        res.setParent(this);
                        list.add(res);
                    } else if (o instanceof XhiveBlobNodeIf) {
                        XhiveBlobNodeIf blob = (XhiveBlobNodeIf) o;
                        XhiveResource res = new XhiveResource(session, blob,
                                new XhiveResourcePath(baseUri,blob.getName()));
                        res.setParent(this);
                        list.add(res);
                    }
                }
            }
        } finally {
            // Runs on every exit, so an exception while reading children still releases the
            // session before it propagates to the caller.
            session.rollbackAndCloseResources();
        }
        return list;
    }

    @Override
    public boolean canInsertXml() {
        // Asks the session whether XML resources may be inserted at this URI; canInsertNonXml asks
        // the same with false for non-XML content, and the insert actions' isEnabled report these
        // answers.
        return ((XHiveSession) getSession()).insertResources(baseUri, true);
    }

    /**
     * Adds the catalog only when the library lacks one, so repeated calls commit nothing new. The
     * return value is the flag, which becomes true on success but keeps its earlier value when any
     * step fails; in that case the error is shown to the user instead of thrown.
     */
    public boolean addLocalCatalog() {
        XHiveSession session = (XHiveSession) getSession();
        try {
            session.requestAccess();
            XhiveSessionIf hsess = session.getXHiveSession();
            XhiveLibraryIf xql = (XhiveLibraryIf) hsess
                    .getDatabase().getRoot().getByPath(baseUri);
            // A library that no longer resolves fails here with an exception that the catch turns
            // into a shown error.
            if (!xql.hasLocalCatalog()) {
                xql.addLocalCatalog();
                hsess.commit();
            }
            hasLocalCatalog = true;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(e, e);
            }
            presentMessage(new ErrorMessage(e, messages.getString("Add_local_catalog")));
        } finally {
            session.rollbackAndCloseResources();
        }
        return hasLocalCatalog;
    }

    public boolean canInsertNonXml() {
        return ((XHiveSession) getSession()).insertResources(baseUri, false);
    }

    @Override
    public void clearCatalog() throws ConnectionException {
        // Removes the whole library node from its parent and commits. Any failure, including a
        // library that no longer resolves, is rethrown as a ConnectionException naming this node,
        // after the finally block rolls back.
        XHiveSession session = (XHiveSession) getSession();
        try {
            session.requestAccess();
            XhiveSessionIf hsess = session.getXHiveSession();
            XhiveLibraryIf xql = (XhiveLibraryIf) hsess
                    .getDatabase().getRoot().getByPath(baseUri);
            xql.getParentNode().removeChild(xql);
            hsess.commit();
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(e, e);
            }
            throw new ConnectionException(e, this);
        } finally {
            session.rollbackAndCloseResources();
        }
    }

    @Override
    protected String getNewLabel() {
        return messages.getString("Add_library") + "...";
    }

    @Override
    public boolean newLibrary() {
        XHiveSession session = (XHiveSession) getSession();
        // Prompts with no default; null from a cancelled dialog or empty input returns false
        // before the database is touched.
        String newName = session
                .getDialogsProvider().showInputDialog(
                        messages.getString("Enter_library_name"), null, null);
        if ((newName != null) && (!("".equals(newName)))) {
            try {
                // Creates the library directly under this one; a ConnectionException is shown to
                // the user and reported as false rather than thrown.
                createLibrary(baseUri, newName);
                return true;
            } catch (ConnectionException ex) {
                if (log.isDebugEnabled()) {
                    log.debug(ex, ex);
                }
                presentMessage(new ErrorMessage(ex, messages
                        .getString("New_collection")));
                return false;
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Invalid new library name: " + newName);
            }
            return false;
        }
    }

    /**
     * The parent URI is a parameter that shadows the field, so ChildEntryFactory can create
     * libraries under whichever library it is bound to. The new library is created, named and
     * appended, and the base URI of the appended node is returned as the new library's path. Any
     * failure becomes a ConnectionException carrying the requested name.
     */
    private String createLibrary(String baseUri, String newName)
            throws ConnectionException {
        XHiveSession session = (XHiveSession) getSession();
        try {
            session.requestAccess();
            XhiveSessionIf hsess = session.getXHiveSession();
            XhiveLibraryIf xql = (XhiveLibraryIf) hsess
                    .getDatabase().getRoot().getByPath(baseUri);
            XhiveLibraryIf newXql = xql.createLibrary();
            newXql.setName(newName);
            String result = XmlUtil.getBaseURI(xql.appendChild(newXql));
            hsess.commit();
            return result;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(e, e);
            }
            throw new ConnectionException(
                    "Could not create new resource " + newName, e);
        } finally {
            session.rollbackAndCloseResources();
        }
    }

    @Override
    public boolean renameLibrary() {
        XHiveSession session = (XHiveSession) getSession();
        // The prompt is prefilled with the cached name; null or empty input returns false without
        // touching the database.
        String newName = session
                .getDialogsProvider().showInputDialog(
                        messages.getString("Enter_library_name"), null, getName());
        if ((newName != null) && (!("".equals(newName)))) {
            try {
                // Failures are shown to the user and reported as false; the finally block rolls
                // back in both outcomes.
                session.requestAccess();
                XhiveSessionIf hsess = session.getXHiveSession();
                XhiveLibraryIf xql = (XhiveLibraryIf) hsess
                        .getDatabase().getRoot().getByPath(baseUri);
                if (log.isDebugEnabled()) {
                    log.debug("Rename container from "
                            + xql.getName() + " to " + newName);
                }
                xql.setName(newName);
                hsess.commit();
                return true;
            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug(ex, ex);
                }
                presentMessage(new ErrorMessage(ex, messages.getString("Rename")));
                return false;
            } finally {
                session.rollbackAndCloseResources();
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Invalid new library name: " + newName);
            }
            return false;
        }
    }

    @Override
    public String copyTo(ResourceRef dest, ViewContext ctx) {
        // A null destination is passed on as null, which makes transferTo prompt the user;
        // otherwise the destination's XPath expression is the target path. Copy and move differ
        // only in the flag.
        return transferTo(dest != null ? dest.getXPathExpression() : null,
                false);
    }

    @Override
    public String moveTo(ResourceRef dest, ViewContext ctx) {
        return transferTo(dest != null ? dest.getXPathExpression() : null,
                true);
    }

    /**
     * Returns the destination path on success and null on cancel, empty input or failure, with
     * failures shown to the user under the Move or Copy message.
     */
    private String transferTo(String target, boolean move) {
        XHiveSession session = (XHiveSession) getSession();
        ConnectionContext dp = session.getDialogsProvider();
        String newUrl = target;
        // Without a target, the user picks one from the containers the session lists for this base
        // URI; null or empty input ends the call with null.
        if (newUrl == null) {
            newUrl = dp.showInputDialog(messages.getString("Select_destination"),
            session.getAllContainers(baseUri), target);
        }
        if ((newUrl != null) && (!("".equals(newUrl)))) {
            try {
                session.requestAccess();
                XhiveSessionIf hsess = session.getXHiveSession();
                XhiveLibraryIf src = (XhiveLibraryIf) hsess
                        .getDatabase().getRoot().getByPath(baseUri);
                XhiveLibraryIf xql = (XhiveLibraryIf) hsess
                        .getDatabase().getRoot().getByPath(newUrl);
                if (move) {
                    // Per DOM, adoptNode detaches the source from its current parent, so appending
                    // it moves the library; importNode with deep true copies the whole subtree and
                    // leaves the source in place.
                    xql.appendChild(xql.adoptNode(src));
                } else {
                    xql.appendChild(xql.importNode(src, true));
                }
                hsess.commit();
                return newUrl;
            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug(ex, ex);
                }
                presentMessage(new ErrorMessage(ex, messages
                        .getString(move ? "Move" : "Copy")));
                return null;
            } finally {
                session.rollbackAndCloseResources();
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Invalid new library name: " + newUrl);
            }
            return null;
        }
    }

    @Override
    public String getXPathExpression() {
        return baseUri;
    }

    /**
     * Override superclass to return actions available for this class.
     */
    @Override
    public ActionBase getAction(Class cls) {
        // Every call builds a new action object. The add-catalog action is withheld once the
        // cached flag is true, and any class not matched here is left to the superclass.
        if (ro.dalvetec.db.actions.InsertXmlAction.class.equals(cls)) {
            return new InsertXmlActionImpl();
        } else if (ro.dalvetec.db.actions.InsertNonXmlAction.class.equals(cls)) {
            return new InsertNonXmlActionImpl();
        } else if (ro.dalvetec.db.actions.AddLocalCatalogAction.class
                .equals(cls)) {
            if (!hasLocalCatalog) {
                return new AddLocalCatalogActionImpl();
            }
            return null;
        } else if (MoveCopyAction.class.equals(cls)) {
            return new MoveCopyActionImpl(this);
        } else if (DeleteAction.class.equals(cls)) {
            return new DropAction();
        }
        return super.getAction(cls);
    }

    /**
     * Priority 1 and an id equal to the message key of its label; enablement follows canInsertXml
     * at call time.
     */
    private class InsertXmlActionImpl implements
            ro.dalvetec.db.actions.InsertXmlAction {

        @Override
        public int getPriority() {
            return 1;
        }

        @Override
        public String getLabel() {
            return messages.getString("Insert_xml_instance") + "...";
        }

        @Override
        public String getId() {
            return "Insert_xml_instance";
        }

        @Override
        public String getIconPath() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return canInsertXml();
        }
    }

    /**
     * Priority 8; reads messages through the static getMessages accessor, and is enabled when
     * canInsertNonXml says non-XML content may be inserted.
     */
    private class InsertNonXmlActionImpl implements
            ro.dalvetec.db.actions.InsertNonXmlAction {

        @Override
        public int getPriority() {
            return 8;
        }

        @Override
        public String getLabel() {
            return getMessages().getString("Insert_non_xml_instance")
                    + "...";
        }

        @Override
        public String getId() {
            return "Insert_non_xml_instance";
        }

        @Override
        public String getIconPath() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return canInsertNonXml();
        }
    }

    /**
     * Priority 6. isEnabled calls addLocalCatalog, so asking whether the action is enabled adds
     * the catalog and commits when none exists, then returns the resulting flag.
     */
    private class AddLocalCatalogActionImpl implements
            ro.dalvetec.db.actions.AddLocalCatalogAction {

        @Override
        public int getPriority() {
            return 6;
        }

        @Override
        public String getLabel() {
            return messages.getString("Add_local_catalog");
        }

        @Override
        public String getId() {
            return "Add_local_catalog";
        }

        @Override
        public String getIconPath() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return addLocalCatalog();
        }
    }

    @Override
    protected int getSortType() {
        return -1;
    }

    @Override
    public Map getProperties() {
        XHiveSession s = (XHiveSession) getSession();
        // Properties come from the session, keyed by this library's base URI.
        return s.getProperties(baseUri);
    }

    @Override
    public EntryFactory createChildFactory() {
        // Each call returns a new factory bound to this library's URI.
        return new ChildEntryFactory(baseUri);
    }

    /**
     * Factory bound to one library path. Creating a folder, or a library from a file, returns a
     * new factory bound to the created library's path, so nested content can be built level by
     * level. Stored resources are looked up again by name after creation and wrapped as resource
     * nodes.
     */
    private class ChildEntryFactory implements
            ContainerNode.EntryFactory {

        private String libraryUri = null;

        public ChildEntryFactory(String uri) {
            this.libraryUri = uri;
        }

        @Override
        public boolean canImport(File file) throws ConnectionException {
            return false;
        }

        @Override
        public void upload(File source) throws ConnectionException {
            XHiveSession session = (XHiveSession) getSession();
            // Upload is delegated whole to the session with this factory's library path.
            session.uploadFile(libraryUri, source);
        }

        @Override
        public EntryFactory createChildFromFile(File file)
                throws ConnectionException {
            // The new library takes only the file's name, not its path, and is created under this
            // factory's library.
            String uri = createLibrary(libraryUri, file.getName());
            return new ChildEntryFactory(uri);
        }

        @Override
        public ChildResource getChildResource(String name, String key)
                throws ConnectionException {
            XHiveSession session = (XHiveSession) getSession();
            // The session creates the resource first, in its own call; the child is then fetched
            // by name inside a fresh access block. A library that no longer resolves fails with an
            // exception, which is rethrown as a ConnectionException carrying only the message.
            session.createResource(libraryUri, name, key);
            try {
                session.requestAccess();
                XhiveSessionIf hsess = session.getXHiveSession();
                XhiveLibraryChildIf kid = ((XhiveLibraryIf) hsess
                        .getDatabase().getRoot().getByPath(libraryUri))
                        .getByPath(name);
                return new XhiveResource((XHiveSession) getSession(), kid,
                        new XhiveResourcePath(libraryUri, name));
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e, e);
                }
                throw new ConnectionException(e.getMessage());
            } finally {
                session.rollbackAndCloseResources();
            }
        }

        @Override
        public EntryFactory createChildFolder(String name)
                throws ConnectionException {
            String uri = createLibrary(libraryUri, name);
            return new ChildEntryFactory(uri);
        }

        @Override
        public boolean canRemove(String name, boolean b)
                throws ConnectionException {
            return false;
        }

        @Override
        public ChildResource importChild(String name, InputStream source)
                throws ConnectionException {
            XHiveSession session = (XHiveSession) getSession();
            // Same pattern as getChildResource, except that the content is stored from the given
            // stream before the lookup.
            session.storeResource(libraryUri, name, source);
            try {
                session.requestAccess();
                XhiveSessionIf hsess = session.getXHiveSession();
                XhiveLibraryChildIf child = ((XhiveLibraryIf) hsess
                        .getDatabase().getRoot().getByPath(libraryUri))
                        .getByPath(name);
                return new XhiveResource((XHiveSession) getSession(), child,
                        new XhiveResourcePath(libraryUri, name));
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(e, e);
                }
                throw new ConnectionException(e.getMessage());
            } finally {
                session.rollbackAndCloseResources();
            }
        }
    }

    /**
     * Being static, this can only return a static field, so messages is shared by every node.
     */
    static Messages getMessages() {
        return messages; // used by private InnerClasses
    }
}
