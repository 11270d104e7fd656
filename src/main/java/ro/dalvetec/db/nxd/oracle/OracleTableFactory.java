package ro.dalvetec.db.nxd.oracle;

import ro.dalvetec.db.b.Cursor2;
import ro.dalvetec.db.b.TableModelBase;
import ro.dalvetec.db.b.NodeRef;

/**
 * Cursor over Oracle tables whose table models are always row id based.
 */
public class OracleTableFactory extends Cursor2 {

    /**
     * Constructor.
     * @param parent   the parent node.
     * @param catalog   the source catalog.
     * @param schema   the source schema.
     */
    public OracleTableFactory(NodeRef parent, String catalog, String schema) {
      super(parent, catalog, schema);
    }

    @Override
    protected TableModelBase createTableModel(NodeRef parent,
                                          String query,
                                          String catalog,
                                          String schema,
                                          String table) {
        // Every table opened through this cursor gets a RowIdTableModel, so rows can be located by
        // their Oracle rowid.
        return new RowIdTableModel(parent, query, catalog, schema, table);
    }
}
