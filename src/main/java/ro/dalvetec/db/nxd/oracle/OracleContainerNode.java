/*
 * Shows one Oracle XML DB folder as a tree node and works on it through PL/SQL blocks that call
 * DBMS_XDB on the session's JDBC connection. New folders come from a prompted name, and file
 * imports are uploaded one at a time through a temporary BLOB. Children are listed in three steps.
 * loadChildren queries path_view under the folder path and keeps the open result set in a field.
 * hasNext then moves that cursor one row, and nextChild turns the current row into a folder node
 * or a resource node. So loadChildren must run before iteration, and nextChild must follow a
 * hasNext that returned true.
 */
package ro.dalvetec.db.nxd.oracle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import javax.swing.JFileChooser;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BLOB;

import org.apache.log4j.Logger;

import ro.dalvetec.db.b.ConnectionException;
import ro.dalvetec.db.b.SessionContext;
import ro.dalvetec.db.b.NodeRef;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.f.ActionBase;
import ro.dalvetec.db.f.MoveCopyAction;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.db.nxd.NxdNode;
import ro.dalvetec.ui.ViewContext;

/**
 * Oracle XML DB container.
 */
public class OracleContainerNode extends NxdNode {

    /**
     * JDBC result container.
     */
    private ResultSet resultSet = null;

    /**
     * Logger.
     */
    private static Logger logger = Logger
            .getLogger(OracleContainerNode.class.getName());

    /**
     * Container path.
     */
    private String containerPath = "";

    /**
     * Container name.
     */
    private String containerName = "";

    /**
     * Constructor.
     * @param parent The parent.
     * @param path The path.
     */
    public OracleContainerNode(final NodeRef parent, final String path) {
        super(parent);
        containerPath = path;
        setPath(path);
        // containerName is the last element of the path, so "/public/docs" gives "docs"; getName
        // returns it unchanged.
        containerName = new File(containerPath).getName();
    }

    @Override
    public boolean addFolder() {
        // The answer reaches createFolder only when it is non-null and passes isValidName; a
        // cancelled prompt or a rejected name returns false without any database call.
        final String folderName = getSession().getDialogsProvider()
            .promptInput(messages.translate("Enter_container_name"), null, null);
        if (folderName != null && isValidName(folderName)) {
            return createFolder(folderName);
        }
        return false;
    }

    /**
     * Create folder.
     * @param folderName The folder name.
     * @return true if success.
     */
    boolean createFolder(final String folderName) {
        final Connection conn = ((SessionContext) getSession())
        .getJdbcConnection();
        try {
            // The new folder sits directly inside this container, so container "/public/docs" and
            // name "reports" give "/public/docs/reports".
            String path = containerPath + "/" + folderName;
            // quotes are doubled for the PL/SQL string literal
            String quotedPath = path.replace("'", "''");
            // The block answers through out parameter 1 with one of three strings: 'EXIST' when a
            // resource is already at the path, otherwise 'TRUE' or 'FALSE' as
            // DBMS_XDB.createFolder reports.
            final OracleCallableStatement stmt = (OracleCallableStatement) conn
                    .prepareCall("declare\n"
                            + "result varchar2(5);\n"
                            + "BEGIN\n"
                            + "IF (NOT DBMS_XDB.existsResource('" + quotedPath + "')) THEN\n"
                            + "IF(DBMS_XDB.createFolder('" + quotedPath + "')) THEN\n"
                            + "result:='TRUE';\n"
                            + "ELSE\n"
                            + "result:='FALSE';\n"
                            + "END IF;\n"
                            + "ELSE\n"
                            + "result:='EXIST';\n"
                            + "END IF;\n"
                            + ":1 := result;\n" 
                            + "END\n;");
            // Starts as "FALSE" so that a call which yields no out value counts as a failure.
            String result = "FALSE";
            try {
                stmt.registerOutParameter(1, Types.VARCHAR);
                // execute returns false when the call produced no result set, and only then is out
                // parameter 1 read; a true return leaves result at "FALSE".
                if (!stmt.execute()) {
                    result = stmt.getString(1);
                }
            } finally {
                stmt.close();
            }
            
            // An existing resource is shown as an error naming the folder, while a plain "FALSE"
            // result fails silently.
            if ("EXIST".equals(result)) {
                presentMessage(new ErrorMessage(2, messages
                    .translate("Collection_already_exists") + ": " + folderName, null));
                return false;
            }

            return "TRUE".equals(result);
        } catch (final SQLException e) {
            // Any SQLException, whether from prepareCall, execute or close, is shown under the
            // "Oracle XML DB" title and turned into a false return instead of being thrown.
            presentMessage(new ErrorMessage(
                    2, e.getMessage(), "Oracle XML DB"));
            return false;
        }
    }

    /**
     * Create the resource.
     * @param file The file.
     * @return False if fail.
     * @throws SQLException Database exception..
     * @throws IOException Rise in file access.
     */
    private boolean uploadFile(final File file) throws SQLException, IOException {
        final Connection conn = ((SessionContext) getSession())
        .getJdbcConnection();

        // The temporary BLOB holds the file bytes only for the createResource call and is freed in
        // the finally block below.
        final BLOB blob = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);

        final InputStream is = new FileInputStream(file);
        final OutputStream os = blob.getBinaryOutputStream();
        int element;
        // Bytes are copied one at a time from the file into the BLOB's stream; os is closed before
        // the BLOB is bound so that all the written bytes are in it.
        while ((element = is.read()) != -1) {
            os.write(element);
        }
        is.close();
        os.close();

        // The resource goes directly into this container under the file's own name, e.g.
        // "/public/docs" and "a.xml" give "/public/docs/a.xml".
        final String resourceName = containerPath + "/" + file.getName();

        // Parameters 1 and 2 take the resource path and the BLOB, and parameter 3 returns 'TRUE'
        // or 'FALSE' from DBMS_XDB.createResource.
        final OracleCallableStatement stmt 
        = (OracleCallableStatement) conn
        .prepareCall(
                "declare\n"
                + "result varchar2(5);\n"
                + "BEGIN\n"
                + "IF(DBMS_XDB.createResource(:1,:2,0)) THEN\n"
                + "result:='TRUE';\n"
                + "ELSE\n"
                + "result:='FALSE';\n"
                + "END IF;\n"
                + ":3 := result;\n" 
                + "END\n;");
        
        String res = "FALSE";
        try {
            stmt.registerOutParameter(3, Types.VARCHAR);
            stmt.setString(1, resourceName);
            stmt.setBLOB(2, blob);
            
            // The statement is closed and the BLOB freed below even if the call throws.
            if (!stmt.execute()) {
                res = stmt.getString(3);
            }
        } finally {
            stmt.close();
            blob.freeTemporary();
        }
        
        // Only an explicit 'TRUE' counts as success; SQL and IO failures are not caught here but
        // propagate to importFiles.
        return "TRUE".equals(res);
    }

    @Override
    public boolean importFiles() {
        // Only plain files can be chosen, and a cancelled or empty selection returns false before
        // any upload.
        final File[] files = getSession().getDialogsProvider().selectFiles(JFileChooser.FILES_ONLY);
        if (files == null || files.length < 1) {
            return false;
        }
        // With three files of which only the second fails, result ends true and the report names
        // only the second file.
        boolean result = false;
        final StringBuffer errNames = new StringBuffer();
        // result becomes true once any upload succeeds. Failures are collected and shown together
        // after the loop.
        for (int i = 0; i < files.length; i++) {
            try {
                if (uploadFile(files[i])) {
                    result = true;
                } else {
                    errNames.append("\nCould not add file " + files[i].getAbsolutePath() + "\n");
                }
            } catch (final Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e, e);
                }
                // The failure is logged at debug level only, and its message is added to the
                // report so that the remaining files are still uploaded.
                errNames.append("\nCould not add file " + files[i].getAbsolutePath() + ":\n" + e.getMessage());
                errNames.append("\n");
            }
        }
        // The dialog appears whenever at least one file failed, even if others were added.
        if (errNames.length() > 0) {
            presentMessage(new ErrorMessage(
                    2, errNames.toString(), messages.translate("Import_files")));
        }
        return result;
    }
    
    @Override
    public void removeContainer() throws ConnectionException {
        try {
            final Connection conn = ((SessionContext) getSession()).getJdbcConnection();
            // Dropping is delegated to OracleContainerHelper with this node's full path; an
            // SQLException is logged at debug level and rethrown as a ConnectionException tied to
            // this node.
            OracleContainerHelper.dropContainer(conn, containerPath);
        } catch (final SQLException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e, e);
            }
            throw new ConnectionException(e, this);
        }
  }

    @Override
    public String resolveUrl(final ResourceRef ref, final ViewContext context) {
        return null;
    }

    @Override
    public String resolveTarget(final ResourceRef ref, final ViewContext context) {
       return null;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getName() {
        return containerName;
    }

    @Override
    public void loadChildren(String filter) 
            throws ConnectionException, DataException {
        checkRawConnection(rawConnection);
        try {
            final Connection conn = ((SessionContext) getSession())
                                            .getJdbcConnection();
            // under_path with depth 1 limits rows to the container's immediate children, and the
            // container path has its quotes doubled for the SQL literal. Column 2 is the
            // resource's Container attribute and column 3 its ContentType.
            String query = "select path, " // column order is read by nextChild
                    + "extractValue(res,'/Resource/@Container'), "
                    + "extractValue(res,'/Resource/ContentType') "
                    + "from path_view p "
                    + "where under_path(res, 1,'" 
                    + containerPath.replace("'", "''") + "', 1) > 0 ";

            // The result set is kept open for the hasNext and nextChild iteration that follows. The
            // previous one is closed with its statement first.
            if (resultSet != null) {
                resultSet.getStatement().close();
            }
            // The new statement is reached later only through resultSet, which is how the next
            // loadChildren closes it.
            resultSet = conn.createStatement().executeQuery(query);
        } catch (final SQLException e) {
            throw new ConnectionException(e, this);
        }
    }

    @Override
    public boolean hasNext() {
        try {
            // Each call moves the cursor one row forward, and nextChild reads that current row, so
            // calling hasNext twice skips a child. Before the first loadChildren it returns false.
            return resultSet == null ? false : resultSet.next();
        } catch (final SQLException e) {
            // An SQLException is logged at debug level and ends the iteration by returning false.
            if (logger.isDebugEnabled()) {
                logger.debug("SQL Exeption: " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public Object nextChild() throws ConnectionException {
        try {
          
          // A row is a folder when its Container attribute reads "true" in any letter case; XML
          // content is recognized only by the content type "text/xml", also ignoring case.
          boolean isContainer = "true".equalsIgnoreCase(resultSet.getString(2));
          boolean isXml = "text/xml".equalsIgnoreCase(resultSet.getString(3));
          String resourcePath = resultSet.getString(1);
            if(isContainer){
                // Folders become nested container nodes keyed by their full path; the session is
                // passed as the constructor's parent, and setParent then links the child to this
                // node.
                OracleContainerNode result = new OracleContainerNode(getSession(),
                        resourcePath);
              result.setParent(this);
              return result;
            }else{
              // Other resources become resource nodes that also receive this container's path and
              // the XML flag.
              OracleResourceNode result 
              = new OracleResourceNode(getSession(), containerPath, resourcePath, isXml);
              result.setParent(this);
              return result;
            }
        } catch (final SQLException e) {
            throw new ConnectionException(e, this);
        }
    }

    // ----------------------------------------------------
    // Actions
    // ----------------------------------------------------

    @Override
    public ActionBase getAction(final Class actionClass) {
        // New folder, refresh, delete and import come from the superclass, which calls addFolder,
        // loadChildren, removeContainer and importFiles. Move and copy are provided by the shared
        // implementation.
        if (MoveCopyAction.class.equals(actionClass)) {
            return new MoveCopyActionImpl(this);
        }
        return super.getAction(actionClass);
    }

    /**
     * @return The container properties.
     */
    @Override
    public Map getProperties() {
        // Properties come from OracleContainerHelper for this container path, using the session's
        // JDBC connection.
        return OracleContainerHelper.getProperties(
                ((SessionContext) getSession()).getJdbcConnection(),
                containerPath);
    }
}
