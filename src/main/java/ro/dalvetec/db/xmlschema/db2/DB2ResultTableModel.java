package ro.dalvetec.db.xmlschema.db2;

import com.ibm.db2.jcc.DB2Xml;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ro.dalvetec.db.ColumnsMetaData;
import ro.dalvetec.db.PageParameters;
import ro.dalvetec.db.ResultSetRecord;
import ro.dalvetec.db.core.MessagePresenter;
import ro.dalvetec.db.nodes.SessionContext;
import ro.dalvetec.io.ReaderUtil;

/**
 * Result table model that wraps the DB2 XML values.
 */
public class DB2ResultTableModel extends ResultSetRecord {

  /**
   * Constructor.
   *
   * @param rs           result set
   * @param session            database session
   */
  public DB2ResultTableModel(ResultSet rs,
                             SessionContext session,
                             MessagePresenter presenter,
                             PageParameters pageParams,
                             String ttd,
                             int pageIncrement,
                             List<Integer> types,
                             boolean cannotDisplayAll) throws SQLException {
    super(rs, session, presenter, pageParams, ttd, pageIncrement, cannotDisplayAll);
  }

  /**
   * Read the value from the result set
   *
   * @param rs  result set
   * @param pos column position
   * @return column value
   * @throws SQLException
   */
  @Override
  protected Object readValue(ResultSet rs, int pos) throws SQLException {
    Object ret = rs.getObject(pos);
    if (ret instanceof DB2Xml) {
      return new DB2XmlWrapper((DB2Xml) ret);
    } else if (ret instanceof Clob) {
      try {
        return ReaderUtil.readAll(((Clob) ret).getCharacterStream()).toString();
      } catch (IOException e) {
        // If the Clob cannot be read, the raw Clob is returned instead of failing the row.
        return ret;
      }
    } else {
      return ret;
    }
  }


  @Override
  protected ColumnsMetaData createMetaData() throws SQLException {
    return new ColumnsMetaData(resultSet.getMetaData());
  }

}
