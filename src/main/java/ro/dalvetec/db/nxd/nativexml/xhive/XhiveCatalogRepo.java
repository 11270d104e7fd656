/*
 * Presents the schema catalog of one xhive library as a container node whose children are the
 * catalog's DTD and XML Schema models. Every catalog operation follows the same steps: request
 * session access, resolve the library from the database root by baseUri, take its catalog, do the
 * work, commit if it writes, and call rollbackAndCloseResources in a finally block. Catalog ids
 * are listed through reflective getIds calls. Importing files and choosing a default model use the
 * session's dialogs provider. getAction hands out inner action objects that call back into these
 * methods, and it withholds rename, export, creation and paste.
 */
package ro.dalvetec.db.nxd.nativexml.xhive;

import com.xhive.core.interfaces.XhiveDatabaseIf;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveCatalogIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.as.ASDOMBuilder;
import org.w3c.dom.as.ASModel;
import org.w3c.dom.ls.DOMImplementationLS;

import ro.dalvetec.db.NameUtil;
import ro.dalvetec.db.b.ConnectionException;
import ro.dalvetec.db.c.ConnectionContext;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.f.ActionBase;
import ro.dalvetec.db.f.ClearDefaultAction;
import ro.dalvetec.db.f.CreateDocumentAction;
import ro.dalvetec.db.f.CreateLibraryAction;
import ro.dalvetec.db.f.DeleteAction;
import ro.dalvetec.db.f.ExportAction;
import ro.dalvetec.db.f.InsertXmlAction;
import ro.dalvetec.db.f.MoveCopyAction;
import ro.dalvetec.db.f.PasteAction;
import ro.dalvetec.db.f.RenameAction;
import ro.dalvetec.db.f.SetDefaultAction;
import ro.dalvetec.db.nxd.ContainerNode;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.util.URLUtil;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.xml.XmlUtil;

/**
 * Holds only the library path, not the library or catalog objects, so each call resolves them
 * again inside its own session access.
 */
public class XhiveCatalogRepo extends ContainerNode {
	/**
	 * Logger for logging. 
	 */
	private static Logger log = Logger.getLogger(XhiveCatalogRepo.class.getName());
	
	/**
	 * The directory/library URI.
	 */
	private String baseUri;
	
	/**
	 * All schemas
	 */
	public static int TYPE_ALL = 0;
	
	/**
	 * DTD schemas
	 */
	public static int TYPE_DTD = 1;
	
	/**
	 * XMLSchemas
	 */
	public static int TYPE_SCHEMA = 2;
	
	/**
	 * 
	 * @param session The XhiveSession.
	 * @param catalog The XhiveCatalogIf for this repository.
	 * @param library The XhiveLibraryIf for this repository.
	 */
	public XhiveCatalogRepo(XHiveSession session, XhiveCatalogIf catalog, XhiveLibraryIf library) {
		super(session);
		// Every later lookup resolves the library from the database root by this path, so it must
		// be a path that getByPath accepts.
		baseUri = XmlUtil.getBaseURI(library);
		typeName = "xmlSchemasRepo";
	}
	
	@Override
	public String getName() {
		// The display name is looked up under the resource key "Catalog", not taken from the
		// library.
		return resources.getString("Catalog");
	}

	/**
	 * Get the Schema ID for the default schema.
	 */
	Long getDefaultSchemaId() {
		// Returns the default model's catalog id parsed by IntParser, or null when there is no
		// default model or when any step throws; the exception is logged, not rethrown. getAction
		// uses a non-null result to decide whether to offer the clear action.
		XHiveSession session = (XHiveSession) getSession();
		try {
			session.requestAccess();
			XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			final XhiveLibraryIf lib = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			XhiveCatalogIf catalog = lib.getCatalog();
			@SuppressWarnings("deprecation")
			ASModel asModel = catalog.getDefaultASModel();
			if (asModel == null) {
				return null;
			}
			String catalogID = asModel.getCatalogId();
			Long id = IntParser.parseLong(catalogID);
			return id;
		} catch (Exception e) {
			log.error(e, e);
			return null;
		} finally {
			// Nothing is written here, so the transaction is rolled back and the session resources
			// are released whether or not the lookup succeeded.
			session.rollbackAndCloseResources();
		}
	}
	
	@Override
	public List getInternalList(boolean names) throws ConnectionException, DataException {
		// The guard avoids building the message string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Get Internal List for :" + baseUri + " from thread " + Thread.currentThread().getName());
		}
		List result = new ArrayList();
		
		XHiveSession session = (XHiveSession) getSession();
		try {
			session.requestAccess();
			XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			final XhiveLibraryIf lib = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			XhiveCatalogIf catalog = lib.getCatalog();
			// Both id iterators are fetched before either is walked, and the local catalog is
			// excluded. The result lists all DTDs first, then all schemas.
			Iterator dtds = getIdsByNamespace(catalog, "http://www.w3.org/TR/REC-xml", false);
			Iterator schemas = getIdsByNamespace(catalog, "http://www.w3.org/2001/XMLSchema", false);
			while (dtds.hasNext()) {
				String dtdId = (String) dtds.next();
				ASModel asmodel = catalog.getASModelById(dtdId, false);
				// Ids whose model cannot be loaded are skipped instead of adding empty children.
				if (asmodel != null) {
					// For DTDs the hint goes through NameUtil.toFileName first and ".dtd" is
					// always appended after it.
					String name = NameUtil.toFileName(asmodel.getHint()) + ".dtd";
					XhiveSchemaResource schema = new XhiveSchemaResource(session, asmodel, "http://www.w3.org/TR/REC-xml", new XhiveResourcePath(baseUri, name, asmodel.getCatalogId()));
					// Each child gets this node as parent, so it can be placed in the tree under
					// the catalog.
					schema.setParent(this);
					result.add(schema);
				}
			}
			while (schemas.hasNext()) {
				String xmlSchemaId = (String) schemas.next();
				ASModel asmodel = catalog.getASModelById(xmlSchemaId, false);
				if (asmodel != null) {
					String name = asmodel.getHint();
					// For schemas the suffix is added only when missing, so a hint "order" becomes
					// "order.xsd" while "order.xsd" is kept as is. NameUtil.toFileName is then
					// applied to the whole name.
					if (!name.endsWith(".xsd")) {
						name += ".xsd";
					}
					String namespace = "http://www.w3.org/2001/XMLSchema";
					XhiveSchemaResource schema = new XhiveSchemaResource(session, asmodel, namespace, new XhiveResourcePath(baseUri, NameUtil.toFileName(name), asmodel.getCatalogId()));
					schema.setParent(this);
					result.add(schema);
				}
			}
		} finally {
			// With no catch here, connection and data failures reach the caller, but the session
			// is still released.
			session.rollbackAndCloseResources();
		}
		return result;
	}
	
	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public String getLastModified(ResourceRef handle, ViewContext ctx) {
		return null;
	}

	@Override
	public String getCreatorName(ResourceRef handle, ViewContext ctx) {
		return null;
	}

	@Override
	public boolean hasSourceCode(Object source, boolean searchableOnly) {
		return false;
	}
	
	@Override
	public boolean isFtpDirectory() {
		return false;
	}

	@Override
	public boolean isFtpFile() {
		return false;
	}

	@Override
	protected int getSortOrder() {
		return -2;
	}
	
	@Override
	public Map getProperties() {
		// Builds an ordered map for display: name, description and the hint of the default model,
		// or an empty string when there is none. A ConnectionException is logged at debug level
		// and the method then returns null.
		XHiveSession session = (XHiveSession) getSession();
		try {
			session.requestAccess();
			XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			final XhiveLibraryIf lib = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			XhiveCatalogIf catalog = lib.getCatalog();
			
			// LinkedHashMap keeps the entries in insertion order, so they are shown in this order.
			Map result =  new LinkedHashMap();
			result.put("Name", "Catalog");
			result.put("Description", "The catalog contains dtd's and schema's");
			
			result.put("Default AS Model", (catalog.getDefaultASModel()!=null)?catalog.getDefaultASModel().getHint():"");
			return result;
			
		} catch (ConnectionException e) {
			if (log.isDebugEnabled()) {
				log.debug(e, e);
			}
		} finally {
			session.rollbackAndCloseResources();
		}
		return null;
	}

	/**
	 * Add as AS files to the catalog.
	 */
	@Override
	public boolean addSchemaFiles() {
		// Files that cannot be read are skipped without a message. Each readable file gets its own
		// access, parse, commit and release, so a failure on one file is reported and the loop
		// moves on. The result is true when at least one file was added.
		XHiveSession session = (XHiveSession) getSession();
		File[] files = session.getDialogsProvider().chooseFiles(
			2);
		// A cancelled dialog or an empty selection returns false without touching the database.
		if (files == null || files.length < 1) {
			return false;
		}
		boolean imported = false;
		for (int i = 0; i < files.length; i++) {
			if (files[i].canRead()) {
				FileInputStream in = null;
				try {
					session.requestAccess();
					final XhiveSessionIf xSession = session.getXHiveSession();
					XhiveLibraryIf library;
					// With no base path the database root library is used.
					if (baseUri != null) {
						library = (XhiveLibraryIf) xSession.getDatabase().getRoot().getByPath(baseUri);
					} else {
						library = xSession.getDatabase().getRoot();
					}
					XhiveCatalogIf catalog = library.getCatalog();
					String namespace = null;
					// The extension picks the model namespace case-insensitively, "xsd" for XML
					// Schema and "dtd" for DTD. Any other extension leaves the namespace null for
					// the parser.
					String extension = URLUtil.getExtension(files[i].toURL().toString());
					if (extension.equalsIgnoreCase("xsd")) {
						namespace = "http://www.w3.org/2001/XMLSchema";
					} else if (extension.equalsIgnoreCase("dtd")) {
						namespace = "http://www.w3.org/TR/REC-xml";
					}
					org.w3c.dom.ls.LSInput input = library.createLSInput();
					in = new FileInputStream(files[i]);
					input.setByteStream(in);
					input.setSystemId(files[i].toURL().toString());
					// The parser comes from the catalog and runs synchronously, and validation is
					// switched on before parsing.
					ASDOMBuilder builder = (ASDOMBuilder) catalog.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS,null);
					builder.getDomConfig().setParameter("validate", true);

					ASModel asmodel = builder.parseASInputSource(input, namespace);
					// The model's location is set to the file's URL before the model is added to
					// the catalog.
					asmodel.setLocation(files[i].toURL().toString());
					catalog.addASModel(asmodel);
					xSession.commit();
					imported = true;
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug(e, e);
					}
					presentMessage(new ErrorMessage(2, "Could not add file " + files[i].getAbsolutePath() + ": " + e.getMessage(), resources.getString("Import_files")));
				} finally {
					// The rollback runs after a commit as well as after a failure. The input
					// stream is closed after it, and a failure to close is only logged.
					session.rollbackAndCloseResources();
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							log.debug(e, e);
						}
					}
				}
			}
		}
		return imported;
	}
	
	/**
	 * Remove local catalog.
	 */
	@Override
	public void clearCatalog() throws ConnectionException {
		// Removes the library's local catalog and commits. Any exception is logged at debug level
		// and rethrown wrapped in a ConnectionException that refers to this node.
		XHiveSession session = (XHiveSession) getSession();
		try {
			session.requestAccess();
			final XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			XhiveLibraryIf library = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			library.removeLocalCatalog();
			xSession.commit();
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug(e, e);
			}
			throw new ConnectionException(e, this);
		} finally {
			session.rollbackAndCloseResources();
		}	
	}
	
	/**
	 * Get the ids of the given type from the catalog.
	 * @param type One of TYPE_ALL, TYPE_DTD or TYPE_SCHEMA.
	 * @param catalog The catalog.
	 * @return The ids.
	 */
	public static List getIdsByType(int type, final XhiveCatalogIf catalog) {
		// Copies the catalog ids of the requested kind into a list, excluding the local catalog.
		// For example, TYPE_DTD (1) selects the DTD namespace. An unknown type, or a reflective
		// call that returns null, gives an empty list, never null.
		List result = new ArrayList();
		Iterator iter = null;
		if (type == XhiveCatalogRepo.TYPE_ALL) {
			iter = getAllIds(catalog, false);
		} else if (type == XhiveCatalogRepo.TYPE_DTD) {
			iter = getIdsByNamespace(catalog, "http://www.w3.org/TR/REC-xml", false);
		} else if (type == XhiveCatalogRepo.TYPE_SCHEMA) {
			iter = getIdsByNamespace(catalog, "http://www.w3.org/2001/XMLSchema", false);
		}
		if (iter != null) {
			while (iter.hasNext()) {
				result.add(iter.next());
			}
		}
		return result;
	}

	/**
	 * Get all ids in the catalog.
	 * Calls getIds(boolean) through reflection.
	 * @param catalog The catalog.
	 * @param includeLocal The include local catalog flag.
	 * @return The ids, or null on failure.
	 */
	private static Iterator getAllIds(final XhiveCatalogIf catalog, boolean includeLocal) {
		Iterator result = null;
		try {
			// The method is looked up on the runtime class of the catalog, so it must exist as a
			// public method there. Any lookup or invocation failure is logged and gives null.
			java.lang.reflect.Method getIdsMethod = catalog.getClass().getMethod("getIds", new Class[] {boolean.class });
			result = (Iterator) getIdsMethod.invoke(catalog, new Object[] {new Boolean(includeLocal) });
		} catch (Exception e) {
			log.error(e, e);
		}
		return result;
	}	

	/**
	 * Get the ids for the namespace from the catalog.
	 * Calls getIds(String, boolean) through reflection.
	 * @param catalog The catalog.
	 * @param namespace The namespace.
	 * @param includeLocal The include local catalog flag.
	 * @return The ids, or null on failure.
	 */
	private static Iterator getIdsByNamespace(final XhiveCatalogIf catalog, String namespace, boolean includeLocal) {
		Iterator result = null;
		try {
			// Same reflective lookup as getAllIds, with the namespace passed before the
			// local-catalog flag.
			java.lang.reflect.Method getIdsMethod = catalog.getClass().getMethod("getIds", new Class[] {String.class, boolean.class });
			result = (Iterator) getIdsMethod.invoke(catalog, new Object[] {namespace, new Boolean(includeLocal) });
		} catch (Exception e) {
			log.error(e, e);
		}
		return result;
	}

	/**
	 * Choose the Default AS Model for this catalog
	 * @return true if the choice was saved.
	 */
	public boolean chooseDefaultSchema() {
		// Asks the user to pick a default model, and the list offered holds only DTD ids. A
		// cancelled dialog or an empty choice returns false. Any exception is shown to the user
		// and the method returns false.
		XHiveSession session = (XHiveSession) getSession();
		ConnectionContext dialogsProvider = session.getDialogsProvider();
		String name=""; 
		try {
			session.requestAccess();
			XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			final XhiveLibraryIf lib = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			XhiveCatalogIf catalog = lib.getCatalog();
			
			List result = getIdsByType(XhiveCatalogRepo.TYPE_DTD, catalog);
			name = dialogsProvider.chooseOption(resources.getString("Select") + " " + resources.getString("Schema"), (String[]) result.toArray(new String[result.size()]), null);
			if (name == null || "".equals(name)) {
				if (log.isDebugEnabled()) {
					log.debug("Invalid schema name: " + name);
				}
				return false;
			}
			ASModel model = catalog.getASModelById(name, false);
			// If the chosen id no longer resolves to a model, the default stays unchanged, but the
			// method still commits and returns true.
			if (model != null) {
				catalog.setDefaultASModel(model);
			}
			xSession.commit();
			return true;
		} catch (Exception e) {
			presentMessage(new ErrorMessage(e, getName()));
		} finally {
			session.rollbackAndCloseResources();
		}
		return false;
	}
	
	/**
	 * Clear the Default AS Model for this catalog
	 */
	public boolean clearDefaultSchema() {
		// Sets the catalog's default model to null and commits. Failures are shown to the user and
		// give false.
		XHiveSession session = (XHiveSession) getSession();
		try {
			session.requestAccess();
			XhiveSessionIf xSession = session.getXHiveSession();
			final XhiveDatabaseIf db = xSession.getDatabase();
			final XhiveLibraryIf lib = (XhiveLibraryIf) db.getRoot().getByPath(baseUri);
			XhiveCatalogIf catalog = lib.getCatalog();
			catalog.setDefaultASModel(null);
			xSession.commit();
			return true;
		} catch (Exception e) {
			presentMessage(new ErrorMessage(e, getName()));
			return false;
		} finally {
			session.rollbackAndCloseResources();
		}
	}

	@Override
	public String getXPathExpression() {
		// The XPath expression for this node is the library path itself.
		return baseUri;
	}
	
	/**
	 * Add as files to the library.
	 */
	private class AddSchemasAction implements InsertXmlAction {
		@Override
		public int getType() {
			return 6;
		}
		@Override
		public String getDisplayName() {
			return getResources().getString("Add_AS_models") + "...";
		}
		@Override
		public String getId() {
			return "Add_AS_models";
		}
		@Override
		public String getIconPath() {
			return null;
		}
		@Override
		public boolean execute() {
			// Runs the file-import flow. The "..." in the display name marks that a dialog
			// follows.
			return addSchemaFiles();
		}
	}

	/**
	 * Set the default AS model.
	 */
	private class SetDefaultSchemaAction implements SetDefaultAction {
		@Override
		public int getType() {
			return 6;
		}
		@Override
		public String getDisplayName() {
			return getResources().getString("Set_default_schema") + "...";
		}
		@Override
		public String getId() {
			return "Set_default_schema";
		}
		@Override
		public String getIconPath() {
			return null;
		}
		@Override
		public boolean execute() {
			// Runs the default-model chooser, which opens its own option dialog.
			return chooseDefaultSchema();
		}
	}
	
	/**
	 * Clear the default AS model.
	 */
	private class ClearDefaultSchemaAction implements ClearDefaultAction {
		@Override
		public int getType() {
			return 6;
		}
		@Override
		public String getDisplayName() {
			return getResources().getString("Clear_default_schema");
		}
		@Override
		public String getId() {
			return "Clear_default_schema";
		}
		@Override
		public String getIconPath() {
			return null;
		}
		@Override
		public boolean execute() {
			ConnectionContext dialogsProvider = getSession().getDialogsProvider();
			// Only a confirm result of 0 clears the default. Any other result returns false and
			// changes nothing.
			int action = dialogsProvider.confirm(
					getResources().getString("Are_you_sure_continue"));
			if (action == 0) {
				clearDefaultSchema();
				return true;
			}
			return false;
		}
	}

	@Override
	public ActionBase getAction(Class type) {
		// Matches the requested action type exactly, so subclasses or subinterfaces of these
		// action types fall through to the superclass.
		if (InsertXmlAction.class.equals(type)) {
			return new AddSchemasAction();
		}
		if (SetDefaultAction.class.equals(type)) {
			return new SetDefaultSchemaAction();
		}
		if (ClearDefaultAction.class.equals(type)) {
			// The clear action is offered only when a default model exists. Checking this opens
			// and releases a session access of its own.
			if (getDefaultSchemaId() != null) {
				return new ClearDefaultSchemaAction();
			}
			return null;
		}
		if (DeleteAction.class.equals(type)) {
			// The catalog of the root library cannot be deleted, so no delete action is offered.
			// Elsewhere the superclass decides.
			if ("/".equals(baseUri)) { //Catalog in root directory not allowed.	
				return null;
			}
			return super.getAction(type);
		}
		if (MoveCopyAction.class.equals(type)) {
			return new MoveCopyActionImpl(this);
		}
		// Returning null means these actions are not offered for a catalog node.
		if (RenameAction.class.equals(type)
				|| ExportAction.class.equals(type)
				|| CreateDocumentAction.class.equals(type)
				|| CreateLibraryAction.class.equals(type)
				|| PasteAction.class.equals(type)) {
			return null; 
		}
		return super.getAction(type);
	}

	/**
	 * Static accessor to the shared resources, used by the inner action classes for their display
	 * names.
	 */
	static Messages getResources() {
		return resources;
	}
}
