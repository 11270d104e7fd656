package ro.dalvetec.db.nxd.exist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.exist.util.MimeTable;
import org.exist.util.MimeType;
import org.exist.xmldb.AbstractRemoteResource;
import org.exist.xmldb.RemoteXPathQueryService;
import org.exist.xmldb.UserManagementService;
import org.exist.xquery.XPathException;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBUtils;
import ro.dalvetec.db.errors.ConnectionException;
import ro.dalvetec.db.context.ConnectionContext;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nxd.NXDURLConnection;
import ro.dalvetec.db.nxd.BuiltInFunctionProvider;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.cursor.ResultCursorBase;
import ro.dalvetec.db.nxd.cursor.CursorException;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.engine.debugger.ParserContext;
import ro.dalvetec.engine.debugger.frames.StackFrame;
import ro.dalvetec.engine.debugger.DebuggerException;
import ro.dalvetec.engine.debugger.XQueryOptions;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.io.FilterOutputStreamBase;
import ro.dalvetec.net.protocol.http.HttpContext;
import ro.dalvetec.net.protocol.http.HttpContextKind;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberFormatException;
import ro.dalvetec.xml.transformer.debugger.Debugger;
import ro.dalvetec.xml.transformer.ErrorListBuilder;
import ro.dalvetec.xml.transformer.SourceLocator;
import ro.dalvetec.xml.transformer.Transformer;

/**
 * eXist DB connector.
 */
@SkipObfuscate(fields = SkipLevel.NOT_SPECIFIED, 
		classes = SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class ExistSession extends NXDSession implements Transformer, Debugger {

	/**
	 * The version used in eXist 1_4.
	 */
	public static final String VERSION_1_4 = "1.4";

	/**
	 * The version used in eXist 1_5.
	 */
	public static final String VERSION_1_5 = "1.5";

	/**
	 * The version used in eXist 2_0.
	 */
	public static final String VERSION_2_0 = "2.0";

	/**
	 * eXist DB base URI.
	 */
	private String baseUri;

	/**
	 * The eXist database driver class name.
	 */
	private static final String databaseClassName = "org.exist.xmldb.DatabaseImpl";

	/**
	 * Debugging logger.
	 */
	private static Logger logger = Logger.getLogger(ExistSession.class
			.getName());

	/**
	 * From this we can detect the content type of a resource.
	 */
	private MimeTable mimeTable;
	
	/**
	 * Current eXist version.
	 */
	private String existVersion = null;

	@Override
	public BuiltInFunctionProvider getBuiltInFunctionProvider() {
		// Created on first request and then reused.
		if(builtInFunctionProvider == null) {
			builtInFunctionProvider = new ExistBuiltInFunctions(this);
		}
		return builtInFunctionProvider;
	}

	/**
	 * Constructor.
	 * 
	 * @param info
	 *            The database connection info object containing the user
	 *            credentials as well as the database location.
	 * @param context
	 *            The context in which the connection was created.
	 * 
	 * @throws ConnectionException
	 *             - when the nxd connection cannot be initialized.
	 */
	public ExistSession(DBConnectionInfo info, ConnectionContext context)
			throws ConnectionException {
		super(info, context);
		mimeTable = MimeTable.getInstance();
	}

	@Override
	public Object getResource(NXDLocator path) throws ConnectionException {
		Resource resource = null;
		try {
			Collection collection;
			if (getSessionInfo().getUsername() != null) {
				collection = DatabaseManager.getCollection(baseUri + "/db",
						getSessionInfo().getUsername(), getSessionInfo()
								.getPassword());
			} else {
				collection = DatabaseManager.getCollection(baseUri + "/db");
			}
			// Index 0 is skipped because the first path part stands for the root collection
			// already opened at baseUri + "/db". For "/db/apps/a.xml" only "apps" is walked. A
			// missing child collection yields null rather than an exception.
			for (int i = 1; i < path.pathParts.size(); i++) {
				String childName = (String) path.pathParts.get(i);
				collection = collection.getChildCollection(childName);
				if (collection == null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Couldn't find root for " + childName);
					}
					return null;
				}
			}
			resource = collection.getResource(path.resourceName);
		} catch (XMLDBException e) {
			if (logger.isDebugEnabled()) {
				logger.debug(e, e);
			}
			throw new ConnectionException(e, this);
		}
		return resource;
	}

	@Override
	public void setSessionInfo(DBConnectionInfo sessionInfo) {
		super.setSessionInfo(sessionInfo);
		baseUri = sessionInfo.getURL();
		// A driver failure is presented to the user instead of thrown, so the session info and
		// baseUri are still set.
		try {
			initDatabaseDriver(sessionInfo.isAdditionalCheck());
		} catch (ConnectionException e) {
			presentMessage(new ErrorMessage(e, null));
		}
	}

	/**
	 * Initialize the database specific driver.
	 * 
	 * @param secure
	 *            If true SSL traffic is activated.
	 * 
	 * @throws ConnectionException
	 *             Driver could not be initialized
	 */
	private static void initDatabaseDriver(boolean secure) throws ConnectionException {
		Database database;
		try {
			// A missing driver class is rethrown as NoClassDefFoundError, an Error that callers
			// catching ConnectionException do not intercept. Each call registers a new Database
			// instance.
			Class<?> cl = Class.forName(databaseClassName);
			database = (Database) cl.newInstance();
			database.setProperty("create-database", "true");
			// The SSL flag comes from the connection's additional-check setting.
			database.setProperty("ssl-enable", secure ? "true" : "false");
			DatabaseManager.registerDatabase(database);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug(e, e);
			}
			throw new ConnectionException(
					"Failed to initialize database driver: " + e.getMessage(),
					"configure-exist-datasource");
		}
	}

	@Override
	public List getInternalList(boolean refresh) throws DataException,
			ConnectionException {
		CollectionItem rootItem = null;
		Vector rootItems = new Vector();
		try {
			Collection collection = openCollection();
			if (collection == null) {
				return null;
			}
			rootItem = new CollectionItem(collection, this);
			rootItem.setSession(this);
			rootItems.add(rootItem);
		} catch (XMLDBException e) {
			// The cause's message is preferred over the wrapper's. When neither has text, a
			// generic message naming the exception class is used.
			String message = e.getMessage();
			if (e.getCause() != null) {
				message = e.getCause().getMessage();
			}
			if (message == null || message.length() == 0) {
				message = "Problem encountered while trying to load collection in Exist driver:"
						+ e.getClass();
			}
			throw new ConnectionException(message);
		}
		return rootItems;
	}

	@Override
	public void checkRawConnection(Object connection) throws ConnectionException {
		// Nothing
	}

	@Override
	public String getXPathExpression() {
		return null;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public InputStream getInputStream(NXDLocator locator) throws IOException {
		InputStream in = null;
		try {
			Resource resource = (Resource) getResource(locator);
			if (resource != null) {
		    // The parent collection's expand-xincludes property is saved and forced to "no" so the
		    // content comes back as stored, with XInclude elements left unexpanded. The finally
		    // block restores it even on the early stream return below; an unset previous value is
		    // restored as "yes".
		    String xincl = resource.getParentCollection().getProperty("expand-xincludes");
		    try {
		      resource.getParentCollection().setProperty("expand-xincludes", "no");
  				if (resource instanceof AbstractRemoteResource) {
  					return ((AbstractRemoteResource) resource).getStreamContent();
  				}
  				ByteArrayInputStream bais = null;
  				// XML content is returned as a String and encoded here as UTF-8. Any other
  				// resource is returned as raw bytes.
  				if (resource.getResourceType().equals("XMLResource")) {
  					bais = new ByteArrayInputStream(((String) resource.getContent()).getBytes("UTF-8"));
  				} else {
  					bais = new ByteArrayInputStream((byte[]) resource.getContent());
  				}
  				in = bais;
      	} finally {
      	  if(xincl == null) {
      	    xincl = "yes";
      	  }
      	  resource.getParentCollection().setProperty("expand-xincludes", xincl);
      	}
			} else {
				throw new IOException("Resource not found :" + locator.getPath());
			}
		} catch (ConnectionException e) {
			throw new IOException(e.getMessage());
		} catch (XMLDBException e) {
			throw new IOException(e.getMessage());
		}
		return in;
	}
	
	/**
	 * Unlocks an Exist resource. 
	 * If there is a lock or not it will not be an Exception to do the unlock.
	 * @param locator - the resource to be unlocked.
	 * @throws IOException - if the operation cannot be accomplished
	 */
	public void unlockResource(NXDLocator locator) throws IOException {
		try {
			Resource resource = (Resource) getResource(locator);
			if (resource != null) {
				UserManagementService ums = (UserManagementService) resource.getParentCollection().getService("UserManagementService", "1.0");
				// Unlock is attempted only when a user lock is reported. A missing resource is a
				// silent no-op.
				String user = ums.hasUserLock(resource);
				if(user != null) {
					try {
						ums.unlockResource(resource);
					} catch (XMLDBException e) {
						throw new IOException("Cannot unlock the resource " + e.getMessage());
					}
				}
			}
			
		} catch (ConnectionException e) {
		  e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (XMLDBException e) {
		  e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * A custom stream.
	 * 
	 * 
	 */
	private class ResourceOutputStream extends FilterOutputStreamBase {
		/**
		 * Colletion NXD Locator.
		 */
		private NXDLocator locator;

		/**
		 * Constructor.
		 * 
		 * @param locator
		 */
		public ResourceOutputStream(NXDLocator locator) {
			// All writes are held in memory until close.
			super(new ByteArrayOutputStream());
			this.locator = locator;
		}

		/**
		 * Used to save the buffered data into the database.
		 */
		@Override
		public void close() throws IOException {
			// The buffered bytes reach the database only here. The resource must already exist,
			// because nothing is created. XML content is decoded as UTF-8, matching
			// getInputStream. Any failure becomes an IOException, and the underlying stream is
			// still closed.
			try {
				Resource resource = (Resource) getResource(locator);
				if (resource == null) {
					throw new IOException(messages.getMessage("File") + " "
							+ locator.resourceName + " "
							+ messages.getMessage("does_no_longer_exist"));
				}
				ByteArrayOutputStream os = (ByteArrayOutputStream) out;
				if (resource.getResourceType().equals("XMLResource")) {
					resource.setContent(os.toString("UTF-8"));
				} else {
					resource.setContent(os.toByteArray());
				}
				resource.getParentCollection().storeResource(resource);
			} catch (Throwable e) {
				if (logger.isDebugEnabled()) {
					logger.debug(e, e);
				}
				throw new IOException(e.getMessage());
			} finally {
				super.close();
			}
		}
	}

	@Override
	public OutputStream getOutputStream(NXDLocator locator) throws IOException {
		return new ResourceOutputStream(locator);
	}

	@Override
	public NXDLocator createNXDLocator(String path) {
		path = DBUtils.normalize(path);
		NXDLocator result = new NXDLocator(path);
		// Example: "/db/apps/a.xml" gives pathParts ["db", "apps"] and resourceName "a.xml".
		// StringTokenizer drops empty tokens, so doubled slashes add no empty parts. With no '/',
		// the locator keeps whatever the constructor set.
		int idx = path.lastIndexOf('/');
		if (idx != -1) {
			String pathToTest = path.substring(0, idx);
			List pathParts = new ArrayList();
			StringTokenizer tokens = new StringTokenizer(pathToTest, "/", false);
			while (tokens.hasMoreTokens()) {
				pathParts.add(tokens.nextToken());
			}
			result.pathParts = pathParts;
			result.resourceName = path.substring(idx + 1);
		}
		return result;
	}

	@Override
	public void closeConnector() {
		super.closeConnector();
		// The debugger is disconnected too, if one was ever created.
		if (debugger != null) {
			debugger.disconnectDebugger();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public URL createResourceURL(NXDLocator path) {
		try {
			DBConnectionInfo sessionInfo = getSessionInfo();
			StringBuffer bf = new StringBuffer();
			// The path parts are joined with '/' and followed by the resource name, e.g. ["db",
			// "apps"] and "a.xml" give "db/apps/a.xml". A malformed URL is presented to the user,
			// and null is returned.
			for (int i = 0; i < path.pathParts.size(); i++) {
				bf.append(path.pathParts.get(i)).append('/');
			}
			bf.append(path.resourceName);
			return DBUtils.createUrl(sessionInfo, bf.toString());
		} catch (MalformedURLException e) {
			presentMessage(new ErrorMessage(e, null));
		}
		return null;
	}

	@Override
	public Object evaluateSQL(String script, String encoding, HashMap params)
			throws TransformerException {
		// Not used by eXist DB
		return null;
	}

	/**
	 * Utility method to convert an exception to a {@link TransformerException}
	 * 
	 * @param info
	 *            The info about the exception.
	 * 
	 * @return The transformation exception
	 */
	private TransformerException toTransformerException(DocumentPositionedInfo info) {
		// The locator carries the line, column and system id from the positioned info.
		TransformerException transformerException = new TransformerException(
				info.getMessage());
		transformerException.setLocator(new SourceLocator(info
				.getLine(), info.getColumn(), info.getSystemID()));
		return transformerException;
	}

	/**
	 * Parse the error column and line from the message.
	 * 
	 * @param message Error message.
	 * 
	 * @return The parsed line and column.
	 */
	private int[] parseLineAndColumn(String message) {
		// Example: "error at line: 3 column: 7" gives {3, 7}. Everything after "column:" must be
		// the number, so trailing text leaves the column at 0. Values that cannot be parsed stay
		// 0.
		int[] position = new int[2];
		final String strLine = "at line:";
		final String strCol = "column:";
		int idxRowPos = message.indexOf(strLine);
		if (idxRowPos != -1) {
			message = message.substring(idxRowPos + strLine.length());
			idxRowPos = message.indexOf(strCol);
			if (idxRowPos != -1) {
				String line = message.substring(0, idxRowPos).trim();
				String column = message.substring(idxRowPos + strCol.length())
						.trim();

				try {
					position[0] = IntParser.parseInt(line);
				} catch (NumberFormatException e) {
				}
				try {
					position[1] = IntParser.parseInt(column);
				} catch (NumberFormatException e) {
				}
			}
		}
		return position;
	}
	
	/**
	 * Parse the error row end column from message which have in[n line X, column Y]
	 * @param message Error message.
	 * @return The parsed line and column. If there is no value the position on the returned array is 0.
	 */
	int[] parseLineAndColumnIn(String message) {
		// Example: "... in line 5, column 12: unexpected token" gives {5, 12}. The column is read
		// only up to the first ':' after "in line ", so without a colon it stays 0. A value that
		// fails to parse is left as 0.
		int[] result = new int[2];
		final String strLine = "in line ";
		final String strCol = ", column ";
		int idxRowPos = message.indexOf(strLine);
		if (idxRowPos != -1) {
			message = message.substring(idxRowPos + strLine.length());
			idxRowPos = 	message.indexOf(strCol);
			int idxColon = message.indexOf(":");
			if (idxRowPos != -1) {
				String line = message.substring(0, idxRowPos).trim();
				try {
					result[0] = IntParser.parseInt(line);
				} catch (NumberFormatException e) {
				}
				try {
					if (idxColon > 0) {
						line = message.substring(idxRowPos + strCol.length(), idxColon).trim();
						result[1] = IntParser.parseInt(line);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Used to extract the source document of the message.
	 * @param message The error message
	 * @return the document Url
	 */
	String extractSourceUrl(String message) {
		// Get the source of the message if it can be obtained.
		if (message != null) {
			final String sourcePrefix = "source: /db/";
			int idxSource = message.indexOf(sourcePrefix);
			if (idxSource != -1) {
				int idxEnd = message.indexOf(']', idxSource);

				if (idxEnd != -1) {
					// The offset 8 is the length of "source: ", so the kept text starts at "/db/".
					// For "... [source: /db/apps/m.xq]" the source is "/db/apps/m.xq", which is
					// then turned into a URL for this session.
					String source = message.substring(idxSource + 8, idxEnd);
					try {
						return DBUtils.createUrl(getSessionInfo(), source).toString();
					} catch (MalformedURLException e1) {
						if (logger.isDebugEnabled()) {
							logger.debug("Could not extract source of the error due " + e1.getMessage());
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Build a Document positioned info from exception info.
	 * 
	 * @param exception The exception 
	 * @param systemID The system id of the document source.
	 * @return the document positioned information.
	 */
	DocumentPositionedInfo toPositionedInfo(Exception exception, String systemID) {
		DocumentPositionedInfo dpi = new DocumentPositionedInfo(
				2, exception.getMessage());
		// Unwrap exception in order to set the valid bname of the text file.
		Throwable rootException = null;
		// An XPathException is examined directly; any other exception is examined through its
		// cause. When there is no cause, only the top-level message is kept.
		if (exception instanceof XPathException) {
			rootException = exception;
		} else {
			rootException = exception.getCause();
		}
		if (rootException != null) {
			int line = -1;
			int column = -1;
			if (rootException instanceof XPathException) {
				XPathException xpe = (XPathException) rootException;
				String docToCheck = extractSourceUrl(xpe.getMessage());
				if (docToCheck != null) {
					systemID = docToCheck;
				}
				line = xpe.getLine();
				column = xpe.getColumn();
			}
			
			// The exception's own position is used only when both values are positive. Otherwise
			// the message is parsed in the "at line: L column: C" form first, and in the "in line
			// L, column C:" form only when the first form yields neither value.
			if (line <= 0 || column <= 0) {
				// The error position is in msg
				int[] position = parseLineAndColumn(rootException.getMessage());
				if (position[0] <= 0 && position[1] <= 0) {
					position = parseLineAndColumnIn(rootException.getMessage());
				}
				line = position[0];
				column = position[1];
			}
			if (line > 0) {
				dpi.setLine(line);
			}
			if (column > 0) {
				dpi.setColumn(column);
			}
			if (systemID != null) {
				dpi.setSystemID(systemID);
			}
			
			// The detail message of an XPathException replaces this text, including the
			// version-mismatch prefix added just below.
			String msg = rootException.getMessage();      
			// A NoSuchMethodException in the message is reported as a client/server driver
			// mismatch.
			if (msg != null && (msg.indexOf("NoSuchMethodException") != -1)) {
			  msg = "Different exist.jar versions on local and remote sides : " + msg;
			}
			
			if (rootException instanceof XPathException) {
			  XPathException xpe = (XPathException)rootException;
  			String detailMessage = xpe.getDetailMessage();
			  if(detailMessage != null && !detailMessage.isEmpty()) {
			    msg = detailMessage;
			  }
			}
			
			if (msg != null) {
				dpi.setMessage(msg);
			}
		}
		return dpi;
	}
	
	/**
	 * Open the collection specified by the connection settings.
	 * @return The eXist collection
	 * @throws XMLDBException Problem getting the collection
	 */
	Collection openCollection() throws XMLDBException { 
		String uri = getSessionInfo().getURL();
		String user = getSessionInfo().getUsername();
		String dbName = getSessionInfo().getInitialDatabase();
		String password = getSessionInfo().getPassword();
		
		Collection collection = null;
		// Both the URI and the username must be non-empty, while the password is passed as given.
		// The initial database name is appended to the URI with no separator added.
		if (uri != null && !"".equals(uri)) {
			if (user != null && !"".equals(user)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Quering collection " + uri + "|" + dbName
							+ "|" + user);
				}
				collection = DatabaseManager.getCollection(uri + dbName, user,
						password);
				if (logger.isDebugEnabled()) {
					logger.debug("Recognized collection " + collection);
				}
				if (collection != null) {
					return collection;
				} else {
					// A null collection from the driver is turned into an exception, so this
					// method never returns null.
					throw new XMLDBException(201,
							"Collection:" + dbName + " not found !");
				}
			} else {
				throw new XMLDBException(0, "eXist database username not set.");
			}
		} else {
			throw new XMLDBException(0, "eXist database XML:DB base URI not set.");
		}
	}
	
	/**
	 * Execute a XQuery using a XPathQueryService.
	 * 
	 * @param query The query to be executed
	 * @param bname The system id of the query.
	 * @param params The parameters used by the query
	 * @param tempContent Some temp content.
	 * @param tempBaseUri The baseUri to store the temp content.
	 * @return The resource set after the execution of the query.
	 * 
	 * @throws XMLDBException Cannot execute the query.
	 */
	private ResourceSet executeXQuery(String query, String bname, HashMap params, String tempContent, 
			String tempBaseUri) throws XMLDBException {
		Collection branch = openCollection();
		return new XPathExecutor(branch).execute(query, params, tempContent, tempBaseUri, bname);
	}
	

	/**
	 * Set the prefix to load the xquery modules for this file.
	 * @param remoteXPathQueryService service
	 * @param bname current document path.
	 */
  private void setModuleLoadPath(RemoteXPathQueryService remoteXPathQueryService,
      String bname) {
    try {
      // Only system IDs with this prefix are mapped to their collection; all others load modules
      // from the database root. A malformed URL is logged and leaves the load path unchanged.
      if(bname != null && bname.startsWith("oxygen")) {
        URL url = new URL(bname);
        String pathToSet = createNXDLocator(NXDURLConnection.parseUrl(url).path).getCollectionPath();  
        remoteXPathQueryService.setModuleLoadPath("xmldb:exist:///" + pathToSet);
      } else {
        remoteXPathQueryService.setModuleLoadPath("xmldb:exist:///");
      }
    } catch (MalformedURLException e) {
      logger.warn("File requesting validation has an invalid url "  + bname + " ex " + e.getMessage());
    }
  }

	/**
	 * Used to compile and check the XQuery content.
	 * 
	 * @see ro.dalvetec.xml.transformer.Transformer#validateQuery(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public boolean validateQuery(String query, String bname)
			throws ErrorListException {
		try {
			// XMLDB and XPath failures are reported with a position and source document. Any other
			// failure is reported with its message only.
			Collection collection = openCollection();
			RemoteXPathQueryService service = (RemoteXPathQueryService) collection
					.getService("XQueryService", "1.0");
			setModuleLoadPath(service, bname);
			//When the XQ is executed without validation the load path is always set to null 
			service.compileAndCheck(query);
			service.setModuleLoadPath(null);
			return true;
		} catch (XMLDBException e) {
			// Wrap exception in order to set the valid bname of the text file.
			ErrorListBuilder errorListBuilder = new ErrorListBuilder(bname,
					"eXist", null);
			DocumentPositionedInfo detailedException = toPositionedInfo(e, bname);
			errorListBuilder.addError(2,
					toTransformerException(detailedException));
			throw new ErrorListException(errorListBuilder.build());
		} catch (XPathException e) {
			// Wrap exception in order to set the valid bname of the text file.
			ErrorListBuilder errorListBuilder = new ErrorListBuilder(bname,
					"eXist", null);
			DocumentPositionedInfo detailedException = toPositionedInfo(e, bname);
			errorListBuilder.addError(2,
					toTransformerException(detailedException));
			throw new ErrorListException(errorListBuilder.build());
		} catch (Throwable t) {
			// Wrap exception in order to set the valid bname of the text file.
			ErrorListBuilder errorListBuilder = new ErrorListBuilder(bname,
					"eXist", null);
			errorListBuilder.addError(2,
					new TransformerException(t.getMessage()));
			throw new ErrorListException(errorListBuilder.build());
		}
	}

	@SuppressWarnings("deprecation")
	public String[] listCollections(String URL, String user, String password)
			throws TransformerConfigurationException {
		Collection collection;
		Vector collections = new Vector();
		try {
			if (user != null) {
				collection = DatabaseManager.getCollection(URL + "/db", user,
						password);
			} else {
				collection = DatabaseManager.getCollection(URL + "/db");
			}
			// When no root collection is returned, only "/db" is offered.
			if (collection != null) {
				collectChildCollections(collection, collections);
				return (String[]) collections.toArray(new String[collections
						.size()]);
			}
		} catch (XMLDBException e) {
			String message = e.getMessage();
			if (e.getCause() != null) {
				message = e.getCause().getMessage();
			}
			throw new TransformerConfigurationException(message);

		}
		return new String[] { "/db" };
	}

	/**
	 * Collect the collections from a root collection.
	 * 
	 * @param collection
	 *            The root collection.
	 * @param result
	 *            The result with the collections.
	 * @throws XMLDBException
	 */
	private void collectChildCollections(Collection collection, Vector result)
			throws XMLDBException {
		// The names are in depth-first pre-order, root first. A child that fails is logged and its
		// whole subtree is skipped.
		result.add(collection.getName());
		String[] childs = collection.listChildCollections();
		for (int i = 0; i < childs.length; i++) {
			Collection child = collection.getChildCollection(childs[i]);
			try {
				collectChildCollections(child, result);
			} catch (XMLDBException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("getCollection pruned on " + child
							+ " .Reason " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Get a list with all collections.
	 * 
	 * @param connectionInfo
	 *            The connection info.
	 * @return The collection names.
	 * @throws ConnectionException
	 *             Problem getting the collections.
	 */
	public static String[] getAllCollections(DBConnectionInfo connectionInfo)
			throws ConnectionException {
		// An empty URI is rejected before any driver work. With parent null, every collection is
		// listed.
		if (connectionInfo.getURL() == null
				|| connectionInfo.getURL().length() == 0) {
			throw new ConnectionException("Please specify an XML DB URI",
					"configure-exist-connection");
		}
		try {
			initDatabaseDriver(connectionInfo.isAdditionalCheck());
			return listCollectionNames(connectionInfo, null, false);
		} catch (XMLDBException ex) {
			logger.debug(ex, ex);
			throw new ConnectionException(ex);
		}
	}

	/**
	 * Get a list with all collections.
	 * 
	 * @param connectionInfo
	 *            The connection info.
	 * @param parent
	 *            The parent to start from into the collection names.
	 * @param inMyChild
	 *            true if it will return also the collections under the others
	 *            that are in the current.
	 * @return The collection names.
	 * @throws XMLDBException
	 *             Problem getting the collections.
	 */
	static String[] listCollectionNames(DBConnectionInfo connectionInfo,
			Collection parent, boolean inMyChild) throws XMLDBException {
		Collection root = DatabaseManager.getCollection(connectionInfo.getURL()
				+ "/db", connectionInfo.getUsername(), connectionInfo
				.getPassword());
		ArrayList childs = new ArrayList();
		String[] result = (String[]) collectCollections(root, parent, inMyChild,
				childs).toArray(new String[0]);
		// The names are ordered with collectionNameComparator.
		Arrays.sort(result, collectionNameComparator);
		return result;
	}

	/**
	 * List all the collection names.
	 * 
	 * @param current
	 *            The current collections.
	 * @param parent
	 *            The parent.
	 * @param inMyChild
	 *            If it will accept a node under the parent childs.
	 * @param childs
	 *            The result.
	 * @return The next level of children. The childs, child of the current one.
	 * @throws XMLDBException
	 */
	private static ArrayList collectCollections(Collection current,
			Collection parent, boolean inMyChild, ArrayList childs)
			throws XMLDBException {
		String name = current.getName();
		String nameParentFiltered = null;
		String nameParentParentFiltered = null;
		if (parent != null) {
			nameParentFiltered = parent.getName();
			Collection grandParent = parent.getParentCollection();
			if (grandParent != null) {
				nameParentParentFiltered = grandParent.getName();
			}
		}
		// With inMyChild false, the parent and grandparent names are left out and the parent is
		// not descended into. With true, only the parent name is left out, but its children are
		// still visited. When parent is null both filter names are null, so every collection is
		// listed.
		if (inMyChild == false && (name.equals(nameParentFiltered) == false)
				&& (name.equals(nameParentParentFiltered) == false)
				|| (inMyChild == true && (name.equals(nameParentFiltered) == false))) {
			childs.add(current.getName());
		}

		if (name.equals(nameParentFiltered) == false || inMyChild) {
			String[] cc = current.listChildCollections();
			for (int i = 0; i < cc.length; i++) {
				Collection child = current.getChildCollection(cc[i]);
				try {
					// A failing child is logged, and its subtree is pruned instead of aborting the
					// listing.
					childs = collectCollections(child, parent, inMyChild, childs);
				} catch (XMLDBException ex) {
					if (logger.isDebugEnabled()) {
						logger.debug("getCollection pruned on " + child
								+ " .Reason " + ex.getMessage());
					}
				}
			}
		}
		return childs;
	}

	/**
	 * Method that returns true if the present exist database contains a XML
	 * content in the specified file.
	 * 
	 * @param bname
	 *            the file name.
	 * @return True if the exist database contains a XML content in the
	 *         specified file.
	 */
	public boolean isXMLContentType(String bname) {
		return mimeTable.isXMLContent(bname);
	}

	public MimeType getContentType(String uri) {
		return mimeTable.getContentTypeFor(uri);
	}

	@Override
	public ResultCursorBase evaluateXQueryAsResultSet(String exp, String bname, HashMap params,
			String tempContent, String tempBaseURI, boolean hasRelativeChilds,
			XQueryOptions options) throws TransformerException {
		ResourceSet rs;
		try {
			rs = executeXQuery(exp, bname, params, tempContent, tempBaseURI);
			return new ExistResultCursor(rs);
		}  catch (XMLDBException e) {
			// Both XMLDB failures and cursor failures, unwrapped to their cause, are turned into a
			// TransformerException carrying the parsed position.
			DocumentPositionedInfo detailedException = toPositionedInfo(e, bname);		
			throw toTransformerException(detailedException);
		} catch (CursorException e) {
			DocumentPositionedInfo detailedException = toPositionedInfo(e.getException(), bname);		
			throw toTransformerException(detailedException);
		}
	}

	@Override
	public ResultCursorBase evaluateInDebuggingContext(String expression) {
		return null;
	}

	/**
	 * The Debugger to be used by the debugger creator
	 */
	private ExistDebugger debugger = null;

	@Override
	public void run() throws TransformerException {
		// The debugger exists only after init. These delegating calls expect init to have run
		// first.
		debugger.run();
	}

	@Override
	public void stepInto() throws TransformerException {
		debugger.stepInto();
	}

	@Override
	public void stepOver() throws TransformerException {
		debugger.stepOver();
	}

	@Override
	public void stepOut() throws TransformerException {
		debugger.stepOut();
	}

	@Override
	public void stop() throws TransformerException {
		debugger.stop();
	}

	@Override
	public String getText() {
		return debugger.getText();
	}

	@Override
	public void disconnectDebugger() {
		if (debugger != null) {
			debugger.disconnectDebugger();
		}
	}

	@Override
	public List<StackFrame> getStackFrames() throws TransformerException {
		return debugger.getStackFrames();
	}

	@Override
	public String evaluate(String expression) {
		return debugger.evaluate(expression);
	}

	@Override
	public void runToEnd() throws TransformerException {
		debugger.runToEnd();
	}

	@Override
	public void init(String errorsString, ParserContext pctx)
			throws TransformerException {
		try {
			debugger = new ExistDebugger(errorsString, pctx);
		} catch (DebuggerException e) {
			throw new TransformerException(e.getMessage());
		}
	}
	
	/**
	 * Execute a query and return the result a a String.
	 * 
	 * @param query The query to be executed.
	 * @return The query result.
	 * @throws TransformerException
	 */
	protected String executeToString(String query) throws TransformerException {
		StreamResult streamResult = new StreamResult();
		StringWriter writer = new StringWriter();
		streamResult.setWriter(writer);
		// This system id does not carry the mapped prefix, so modules load from the database root.
		// The query has no parameters or temporary content.
		ResultCursorBase result = evaluateXQueryAsResultSet(query, "liteXQuery", null, null,
				null, false, null);				
		// Do not indent the result.
		result.configure(false);
		result.writeTo(streamResult);
		return writer.toString();

	}
	
	/**
	 * Get the version used in this eXist DB.
	 * 
	 * @return version used in this eXist DB.
	 */
	public String getExistVersion() {
		if (existVersion == null) {
			String versionString;
			try {
				versionString = executeToString("system:get-version()");
        // Any version starting with "1.5", or exactly "2.0", is reported as VERSION_2_0.
        // Everything else, including a failed query, reports VERSION_1_4.
        if (versionString.startsWith(VERSION_1_5) || versionString.equals(VERSION_2_0)) {
          return VERSION_2_0;
        }
			} catch (TransformerException e) {
				logger.error("Could not detect the version of eXist server " + e.getMessage());
			}
			return VERSION_1_4;
		}
		else {
			return VERSION_1_4;	
		}
	}

	/**
	 * Utility class used to execute a xpath. 
	 */
	private class XPathExecutor {

		private RemoteXPathQueryService xpathService = null;
		
		/**
		 * Constructor.
		 * @param collection The collection.
		 * @throws XMLDBException Cannot initialize the object.
		 */
		public XPathExecutor(Collection collection) throws XMLDBException {
			xpathService = (RemoteXPathQueryService) collection
			.getService("XPathQueryService", "1.0");
		}
		/**
		 * Declare the parameters needed by the query service.
		 * 
		 * @param params The parameters.
		 * @throws XMLDBException - when the query cannot be executed.
		 */
		private void declareParameters(HashMap params) throws XMLDBException {
			if (params != null) {
				Set paramKeys = params.keySet();
				Iterator it = paramKeys.iterator();
				while (it.hasNext()) {
					ParamDescriptor pd = (ParamDescriptor) it.next();
					Object value = params.get(pd);
					// Keys must be ParamDescriptor instances. The prefixed form is used only when
					// both namespace and prefix are set, e.g. prefix "p", local "v" gives "p:v". A
					// namespace is registered even when its prefix is null.
					String qname = pd.getLocalName();
					if (pd.getNamespace() != null) {
						xpathService
								.setNamespace(pd.getPrefix(), pd.getNamespace());
						if (pd.getPrefix() != null) {
							qname = pd.getPrefix() + ":" + pd.getLocalName();
						}
					}
					xpathService.declareVariable(qname, value);
				}
			}
		}
		
		/**
		 * Configure the output options using the information from global options.
		 * 
		 * @throws XMLDBException - when the output property cannot be set.
		 */
		private void configureOutput() throws XMLDBException  {

			// The global option is read on every query, so changes apply to the next execution.
			String indent = Options.getInstance().getBooleanProperty(
					"xquery.format.transformer.output") ? "yes" : "no";
			xpathService.setProperty("indent", indent);
		}
		
		/**
		 * Store a resource.
		 * @param tempContent The resource content.
		 * @param tempBaseUri The baseURI for the resource.
		 * @return The stored resource.
		 * @throws XMLDBException Problem storing the resource.
		 */
		private XMLResource storeTempResource(String tempContent, String tempBaseUri) throws XMLDBException  {
			Collection branch = openCollection();
			// Without a base URI, the collection generates the resource id. The resource is stored
			// in a freshly opened configured collection.
			if (tempBaseUri == null) {
				tempBaseUri = branch.createId();
			}
			XMLResource external = (XMLResource) branch.createResource(
					tempBaseUri, "XMLResource");
			external.setContent(tempContent);
			branch.storeResource(external);
			return external;
		}

		
		/**
		 * Execute an Xquery and returns the result set.
		 * @param query query to be executed.
		 * @param params own variable for the query.
		 * @param tempContent temporary content to be stored at the tempBaseUri
		 * @param tempBaseUri the URI where the <code>tempContent</code> is
		 *  stored.
		 * @param systemId the id if the query file.
		 * @return the ResourceSet with the result
		 * @throws XMLDBException - when the query cannot be executed.
		 */
		public ResourceSet execute(String query, HashMap params, String tempContent, 
			String tempBaseUri, String systemId) throws XMLDBException {
			// The HTTP context kind and the module load path apply only while this query runs.
			// Both are cleared in finally, whether it succeeds or fails.
			try {
				// Mark the HTTP context as used by the eXist driver while the query runs.
				HttpContext.getInstance().setKind(HttpContextKind.EXIST_DRIVER);
				declareParameters(params);
				configureOutput();
				// The load path is set before compiling because module imports are resolved during
				// compilation.
				setModuleLoadPath(xpathService, systemId);
				CompiledExpression compiledExpression = xpathService.compile(query);
				// execute the expression
				if (tempContent != null) {
					// Temporary content is stored as a new resource and used as the query's
					// context. Nothing here removes it afterwards.
					XMLResource external = storeTempResource(tempContent, tempBaseUri);
					return xpathService.execute(external, compiledExpression);
				} else {
					return xpathService.execute(compiledExpression);			
				}
			} finally {
				xpathService.setModuleLoadPath(null);
				HttpContext.getInstance().setKind(null);
			}
		}
	}

}
