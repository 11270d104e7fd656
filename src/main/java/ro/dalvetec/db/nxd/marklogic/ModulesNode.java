/*
 * Shows the modules location of a MarkLogic app server as a directory node whose name and tooltip
 * report the modules database and root. It offers only the refresh action and cannot be loaded or
 * edited. Listing delegates to the directory listing of the superclass. When that yields nothing,
 * the node asks the server for the database's directory creation setting. It then fails with a
 * message explaining how to add directory properties so the modules can be browsed.
 */
package ro.dalvetec.db.nxd.marklogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.RefreshAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.model.ConnectionException;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.dalvetec.ui.ViewContext;

public class ModulesNode extends DirectoryNode {
    private static final Logger logger = Logger.getLogger(ModulesNode.class.getName());
    /**
     * Reads the directory creation setting of the database whose id is bound to $dbID from the
     * admin configuration; getInternalList compares the string result with "automatic".
     */
    private static final String directoryCreationQuery =
            "xquery version \"1.0-ml\";\n"
            + "\n"
            + "import module namespace admin = \"http://marklogic.com/xdmp/admin\" \n"
            + "at \"/MarkLogic/admin.xqy\";\n"
            + "\n"
            + "declare variable $dbID as xs:unsignedLong external;\n"
            + "\n"
            + "let $config := admin:get-configuration()\n"
            + "return\n"
            + "admin:database-get-directory-creation($config, $dbID)\n"
            + "(: returns the directory creation setting :)";

    private String databaseName;

    public ModulesNode(
            NodeRef parentRef,
            MarkLogicConnection con,
            String appServerPath,
            String databaseID,
            String databaseName,
            String rootPath)
            throws ConnectionException {
        // rootPath is passed for both path arguments of the superclass, and the tree path set
        // below is the app server path plus the database id, for example "srv/42" for
        // appServerPath "srv" and databaseID "42".
        super(parentRef, con, rootPath, rootPath, databaseID);
        this.databaseName = databaseName;

        setPath(appServerPath + "/" + databaseID);
        iconId = "mlAppServerModules";
    }

    @Override
    public String getName() {
        StringBuilder result = new StringBuilder("Modules (");
        // Example: databaseName "Modules" with root "/" gives "Modules (DB: Modules, root: /)",
        // while databaseId "0" gives "Modules (Modules, root: /)".
        if (!databaseId.equals("0")) {
            //No database for file system.
            result.append("DB: ");
        }
        result.append(this.databaseName).append(", root: ").append(root).append(")");
        return result.toString();
    }

    @Override
    public ActionBase getAction(Class actionType) {
        // Only refresh is delegated to the superclass; every other action type yields null.
        if (RefreshAction.class.equals(actionType)) {
            return super.getAction(actionType);
        }
        return null;
    }

    @Override
    public boolean isLoadable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String getSourceText(ResourceRef resource, ViewContext context)
            throws ConnectionException, DataException {
        return null;
    }

    @Override
    public String getEditedText(ResourceRef resource, ViewContext context)
            throws ConnectionException, DataException {
        return null;
    }

    @Override
    public void refreshChildren() throws ConnectionException {
    }

    @Override
    public String getIconID(boolean expanded) {
        //iconId is equal to "mlAppServerModules"
        return iconId;
    }

    @Override
    public String getTooltip() {
        StringBuilder result = new StringBuilder();
        result.append(messages.getString("Modules_database")).append(": ").append(this.databaseName).append('\n');
        result.append(messages.getString("Modules_root")).append(": ").append(rootPath);
        return result.toString();
    }

    @Override
    public List getInternalList(boolean forDisplay)
            throws ConnectionException, DataException {
        List nodes = null;
        nodes = super.getInternalList(forDisplay);
        // A non-empty listing from the superclass is returned as is; an empty or null one falls
        // through to the diagnosis below, which always ends in an exception.
        if (nodes != null && !nodes.isEmpty()) {
            return nodes;
        }
        Map variables = new HashMap();
        variables.put(new ParamDescriptor("dbID"), databaseId);
        boolean explainSetting = false;
        String result = null;
        try {
            QueryEvaluator queryEvaluator = connection.createQueryEvaluator();
            result = queryEvaluator.evaluateToString(directoryCreationQuery, variables);
            // A failed query leaves explainSetting false, so the message omits the sentence about
            // the setting, and the exception is only logged at debug level. A null result also
            // counts as not "automatic".
            explainSetting = !"automatic".equals(result);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug(e, e);
            }
        }
        StringBuilder sb= new StringBuilder();
        sb.append("Modules can only be browsed if they have associated directory properties.");

        if (explainSetting) {
            sb.append("\nIt was detected that the database '");
            sb.append(databaseName);
            sb.append("' has the directory creation property set to '");
            sb.append(result);
            sb.append("'. Because of this, its documents do not have any associated directory properties.");
        }
        sb.append("\n\nYou should manually add directory properties for the modules using the xquery function xdmp:directory-create().\n\nExample: \n"
        + "For two documents with the IDs '/code/modules/main.xqy' and '/code/modules/imports/import.xqy', run the query:\n"
        + "(xdmp:directory-create('/code/modules/'), xdmp:directory-create('/code/modules/imports/'))");
        // Every path that reaches this point throws, so an empty modules listing surfaces as a
        // connection error carrying the guidance text rather than as an empty list.
        throw new ConnectionException(sb.toString());
    }
}
