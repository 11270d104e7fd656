/*
 * Lists the schemas that the Oracle session reports as child nodes and registers new ones. Each
 * listed schema becomes an OracleXmlSchemaNode parented to this repository. Registering takes a
 * schema chosen in a dialog, reads its whole document from the schema's URL, and passes the text
 * to DBMS_XMLSchema.registerSchema. Refresh, delete and rename give null, so only registration and
 * the inherited actions apply.
 */
package ro.dalvetec.db.nxd.oracle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.db.b.ConnectionException;
import ro.dalvetec.db.b.DatabaseNode;
import ro.dalvetec.db.b.SessionContext;
import ro.dalvetec.db.b.NodeRef;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.f.ActionBase;
import ro.dalvetec.db.f.RegisterItem;
import ro.dalvetec.db.f.DeleteAction;
import ro.dalvetec.db.f.RefreshAction;
import ro.dalvetec.db.f.RenameAction;
import ro.dalvetec.db.nxd.XmlSchema;
import ro.dalvetec.io.IoUtil;
import ro.dalvetec.xml.encoding.EncodingUtil;

/**
 * Oracle XML Schema Repository.
 */
public class OracleXmlSchemasRepository extends DatabaseNode {

    /**
     * Repository name.
     */
    private static final String REPOSITORY_NAME = "XML Schemas Repository";

    /**
     * Constructor.
     * 
     * @param parent
     *            The parent node.
     */
    public OracleXmlSchemasRepository(final NodeRef parent) {
        super(parent);
    }

    @Override
    public List getInternalList(final boolean sorted)
        throws ConnectionException, DataException {
        // The session is cast to OracleSession, so this node needs an Oracle session to list its
        // children.
        final OracleSession session = (OracleSession) getSession();
        final List children = new ArrayList();
        try {
            final List schemas = session.getXmlSchemaComponents();
            final Iterator it = schemas.iterator();
            while (it.hasNext()) {
                final XmlSchema schema = (XmlSchema) it.next();
                // Each child is built with the session as its constructor parent, and setParent
                // then links it to this repository.
                final OracleXmlSchemaNode node = 
                          new OracleXmlSchemaNode(getSession(), schema);
                node.setParent(this);
                children.add(node);
            }
        } catch (final SQLException e) {
            // A failure while listing schemas is rethrown as a ConnectionException tied to this
            // node; no partial list is returned.
            throw new ConnectionException(e, this);
        }
        return children;
    }

    @Override
    public String getIconID() {
        return "xmlSchemasRepo";
    }

    /**
     * Register schema in Oracle database.
     * @param connection The connection.
     * @param schema The schema name.
     * @param location The schema location.
     * @param local Register local or global.
     * @throws SQLException Database exception.
     * @throws IOException Cannot access datasource.
     */
    static void registerSchema(
        final Connection connection, final String schema, final String location, 
        final boolean local) throws SQLException, IOException {
        
        // The local flag is written into the PL/SQL text as a literal, so true gives
        // "registerSchema(?, ?, true)"; the name and document are bound as parameters 1 and 2.
        final CallableStatement statement = connection.prepareCall(
                "BEGIN\nDBMS_XMLSchema.registerSchema(?, ?, " + local + ");\n"
                + "END;");
        try {
            statement.setString(1, schema);
            // The document is fetched from the schema's location URL, so a file or network failure
            // surfaces as an IOException before the call runs.
            final BufferedInputStream stream =
                new BufferedInputStream(new URL(location).openStream());
            try {
                final Reader reader = 
                    EncodingUtil.openReader(stream, location, null, "UTF8", null);
                // The whole schema text is read into one String and bound as the second parameter.
                statement.setString(2, IoUtil.readAll(reader).toString());
                statement.execute();
                // The reader is closed only after a successful execute; the stream and statement
                // are closed in the finally blocks either way.
                reader.close();
            } finally {
                stream.close();
            }
        } finally {
            statement.close();
        }
    }
    @Override
    public ActionBase getAction(final Class actionClass) {
        if (RefreshAction.class.equals(actionClass)
                || DeleteAction.class.equals(actionClass)
                || RenameAction.class.equals(actionClass)) {
            // These three action classes get null here instead of reaching the superclass.
            return null;
        } else if (RegisterItem.class.equals(actionClass)) {
            return new RegisterAction();
        }
        return super.getAction(actionClass);
    }

    @Override
    public String getName() {
        // The repository name is a fixed English string and is not translated.
        return REPOSITORY_NAME;
    }

    /**
     * @return The order of this node among its siblings.
     */
    @Override
    protected int getOrder() {
        return -1;
    }

    /**
     * Register action.
     */
    private class RegisterAction implements RegisterItem {

        @Override
        public int getId() {
            return 6;
        }

        @Override
        public String getLabel() {
            return messages.translate("Register") + "...";
        }

        @Override
        public String getName() {
            return "Register";
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public boolean perform() {
            try {
                final XmlSchema schema = getSession().getDialogsProvider().selectSchema();
                // A cancelled dialog returns false without touching the database.
                if (schema == null) {
                    return false;
                }
                // Register the schema
                registerSchema(((SessionContext) getSession()).getJdbcConnection(), 
                        schema.getSchemaName(), schema.getUrl(), schema.isLocal());
                return true; 
            } catch (final Exception exc) {
                // Any exception, whether from the dialog, the URL read or the SQL call, is shown
                // under the action's label, and the action returns false.
                presentMessage(new ErrorMessage(exc, getLabel()));
            }
            return false;
        }
    }
}
