/*
 * Lists SQL Server child nodes through a SqlServerCursor built from the session, connection info
 * and child type, with this container set as the cursor's parent; the listed nodes are returned
 * without filtering.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.util.List;

import ro.dalvetec.db.base.ContainerBase;
import ro.dalvetec.db.base.Cursor2;
import ro.dalvetec.db.base.NodeRef;
import ro.dalvetec.db.base.SessionContext;

public class SqlServerNodeFactory extends ContainerBase {

	public SqlServerNodeFactory(SessionContext session, String childType) {
		super(session,childType);
	}

	@Override
	protected Cursor2 openCursor(NodeRef root, String childType) {
		SqlServerCursor cursor = new SqlServerCursor(getSession(), getConnectionInfo(), childType);
		cursor.setParent(this);
		return cursor;
	}

	@Override
	protected List filterList(List list) {
		return list;
	}
}
