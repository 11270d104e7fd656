/*
 * Shows one registered XML schema as a leaf node whose name adds the translated word Local or
 * Global. Opening the node builds a schema URL from that local flag and the schema's path and
 * hands it to urlOpener as "text/xsd". Unregistering asks for confirmation first and then calls
 * DBMS_XMLSchema.deleteSchema with delete_cascade on the session's JDBC connection. Refresh,
 * delete and rename get no action at all.
 */
package ro.dalvetec.db.nxd.oracle;

import java.io.IOException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.db.b.ConnectionException;
import ro.dalvetec.db.b.DatabaseNode;
import ro.dalvetec.db.b.SessionContext;
import ro.dalvetec.db.b.NodeRef;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.f.ActionBase;
import ro.dalvetec.db.f.ActionItemBase;
import ro.dalvetec.db.f.DeleteAction;
import ro.dalvetec.db.f.OpenAction;
import ro.dalvetec.db.f.RefreshAction;
import ro.dalvetec.db.f.RenameAction;
import ro.dalvetec.db.f.UnregisterItem;
import ro.dalvetec.db.nxd.XmlSchema;
import ro.dalvetec.db.DbHelper;

/**
 * XML schema node.
 */
public class OracleXmlSchemaNode extends DatabaseNode {

    /**
     * XML schema object.
     */
    private XmlSchema schema = null;

    /**
     * Constructor.
     * 
     * @param parent
     *            Parent node.
     * @param schema
     *            XML schema object.
     */
    public OracleXmlSchemaNode(final NodeRef parent, final XmlSchema schema) {
        super(parent);
        this.schema = schema;
    }

    @Override
    public List getInternalList(final boolean sorted) 
        throws ConnectionException, DataException {
        // A new empty list is returned each time, matching allowsChildren returning false.
        return new ArrayList();
    }

    /** Drop schema from database.
     * @param connection
     *            Active connection.
     * @param schemaName
     *            The name of the schema.
     * @throws SQLException
     *             When task fail.
     */
    static void dropSchema(final Connection connection,
            final String schemaName) throws SQLException {
        // The schema name is bound as the only parameter, and the statement is closed whether or
        // not the call succeeds.
        final CallableStatement statement = connection.prepareCall("BEGIN\n"
                + "DBMS_XMLSchema.deleteSchema(?, DBMS_XMLSchema.delete_cascade);\n"
                + "END;");
        try {
            statement.setString(1, schemaName);
            statement.execute();
        } finally {
            statement.close();
        }
    }
    @Override
    public String getIconID() {
        return "xmlSchemaComp";
    }

    @Override
    public String getName() {
        // A local schema named "po.xsd" shows as "po.xsd (Local)", with the word taken from the
        // translated messages.
        return schema.getSchemaName()
                + " ("
                + (schema.isLocal() ? messages.translate("Local")
                : messages.translate("Global")) + ")";
    }

    @Override
    public ActionBase getDoubleClickAction() {
        return getAction(OpenAction.class);
    }

    @Override
    public ActionBase getAction(final Class actionClass) {
        if (RefreshAction.class.equals(actionClass)
                || DeleteAction.class.equals(actionClass)
                || RenameAction.class.equals(actionClass)) {
            // These three action classes get null here instead of reaching the superclass.
            return null;
        } else if (OpenAction.class.equals(actionClass)) {
            return new ActionItemBase(this, true) {
                @Override
                public boolean perform() {
                    try {
                        final String local = schema.isLocal() ? "true"
                                : "false";
                        // The path starts with the local flag as text, "true" or "false", followed
                        // by the path DbHelper derives from the schema name.
                        final String urlPath = local + "/"
                                + DbHelper.getSchemaPath(schema.getSchemaName());
                        final URL url = DbHelper.getSchemaUrl(OracleXmlSchemaNode.this.getSession()
                                .getSessionInfo(), urlPath, false);
                        urlOpener.open(url, "text/xsd");
                        return true;
                    } catch (final IOException e) {
                        // Any IOException from building or opening the URL is shown under the
                        // action's label, and the action reports failure.
                        OracleXmlSchemaNode.this.presentMessage(new ErrorMessage(e, getLabel()));
                        return false;
                    }
                }
            };
        } else if (UnregisterItem.class.equals(actionClass)) {
            return new UnregisterAction();
        }
        return super.getAction(actionClass);
    }

    @Override
    public boolean allowsChildren() {
        return false;
    }

    /**
     * Unregister action.
     */
    private class UnregisterAction implements UnregisterItem {

        @Override
        public int getId() {
            return 6;
        }

        @Override
        public String getLabel() {
            return messages.translate("Unregister");
        }

        @Override
        public String getName() {
            return "Unregister";
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public boolean perform() {
            // The schema is dropped only when confirm returns 0; any other answer returns false
            // with no database call.
            if (getSession().getDialogsProvider()
                    .confirm(messages.translate("Are_you_sure_you_want_to_delete")) == 0) {
                final Connection conn 
                    = ((SessionContext) getSession()).getJdbcConnection();
                try {
                    dropSchema(conn, schema.getSchemaName());
                    return true;
                } catch (final SQLException e) {
                    // An SQLException from the drop is shown to the user and the action returns
                    // false.
                    presentMessage(new ErrorMessage(e, getLabel()));
                }
            }
            return false;
        }
    }
}
