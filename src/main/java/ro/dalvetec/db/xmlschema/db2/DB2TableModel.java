/*
 * Editable DB2 table model whose cells hold XML documents. Cells are validated or written through
 * dialogs that pick a registered XML schema or a document, and the checks run as XMLVALIDATE
 * statements on the session's JDBC connection. A row index equal to the record's row count stands
 * for the new row being inserted: its values stay in newRowValues and are only checked against a
 * schema. Any other row is addressed with the record's where condition and key parameters.
 * Non-count queries produce DB2ResultTableModel records, so DB2 XML and CLOB values are converted
 * when they are read.
 */
package ro.dalvetec.db.xmlschema.db2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import ro.dalvetec.db.DBException;
import ro.dalvetec.db.DBTableModel;
import ro.dalvetec.db.InternalXQProcessor;
import ro.dalvetec.db.PageParameters;
import ro.dalvetec.db.TableRecord;
import ro.dalvetec.db.core.MessagePresenter;
import ro.dalvetec.db.nxd.DocumentSelection;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.db.nxd.SchemaSelection;
import ro.dalvetec.exml.editor.StatusMessage;
import ro.dalvetec.io.ReaderUtil;
import ro.dalvetec.xml.encoding.XmlEncodingSupport;

/**
 * DB2 table model.
 *
 */
public class DB2TableModel extends DBTableModel {
   private static Logger LOG = Logger.getLogger(DB2TableModel.class.getName());

   /**
    * The same session the base class receives, kept with its DB2 type so schema queries and
    * dialogs can be called.
    */
   private DB2Session session;

   public DB2TableModel(String tableName,
                        NXDSession session,
                        String whereClause,
                        PageParameters pageParams,
                        MessagePresenter messagePresenter,
                        String[] sortingCols) throws SQLException, DBException {
      super(tableName, session, whereClause, pageParams, messagePresenter, sortingCols);
      // A session of another type fails here with ClassCastException.
      this.session = (DB2Session) session;
   }

   /**
    * Returns false without validating when the user cancels the schema choice, and true when
    * validation passes. When DB2 rejects the document, the SQLException is shown in the status bar
    * and then rethrown.
    */
   @Override
   public boolean validateCell(int rowIndex, int columnIndex) throws SQLException {
      messagePresenter.showStatus(
            new StatusMessage(messages.getMessage("Validating_cell_content") + " ...", false,
            		0));
      SchemaSelection schema = session.
            getDialogsProvider().
            chooseValidationSchema(session.getXmlSchemas(null));
      if (schema == null) {
         messagePresenter.showStatus(new StatusMessage("", false, 0));
         return false;
      }
      try {
         // Get the value as string.
         if (rowIndex == record.getRowCount()) {
            // Insert new
            if (schema != null) {
               // For the new row the current cell value is validated as text; String.valueOf turns
               // a null cell into the text "null".
               validateXmlValue(String.valueOf(getCellValue(rowIndex, columnIndex)), schema);
            }
         } else {
            // Example: column DOC on table T gives SELECT XMLVALIDATE(document DOC <clause>) FROM
            // T WHERE <key condition>. The query fails if the stored value does not match the
            // schema.
            StringBuffer sb = new StringBuffer("SELECT XMLVALIDATE(document ");
            sb.append(record.getQuotedColumnName(columnIndex));
            sb.append(" ").append(schema.getValidationClause()).append(")");
            sb.append(" FROM ").append(record.getTableName()).append(" WHERE ");
            sb.append(record.getWhereCondition());
            if (LOG.isDebugEnabled()) {
               LOG.debug("Validate select is: " + sb);
            }
   
            PreparedStatement pstmt =
                  session.getJdbcConnection().prepareStatement(sb.toString());
            try {
               // All of them are positional parameters.
               record.setKeyParameters(pstmt, 1, rowIndex);
               ResultSet rs = pstmt.executeQuery();
               // Go on the only row.
               rs.next();
            } finally {
               pstmt.close();
            }
         }

         messagePresenter.showStatus(
               new StatusMessage(messages.getMessage("Cell_content_is_valid"), false,
               			0));
         return true;
      } catch (SQLException ex) {
         messagePresenter.showStatus(new StatusMessage(ex.getMessage(), false,
        		 		2));
         throw ex;
      }
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   /**
    * Replaces a cell with a document chosen in a dialog and returns false only when the dialog is
    * cancelled. For the new row the content is validated if a schema was chosen and then kept in
    * newRowValues. For an existing row an UPDATE runs first, and the cached record is changed
    * after it.
    */
   @Override
   public boolean writeCell(int rowIndex, int columnIndex) throws SQLException, IOException {
      boolean ret = true;
      DocumentSelection selection =
         session.getDialogsProvider().chooseDocument(session.getXmlSchemas(null));
      if (selection == null) {
         return false;
      } else {
         // The whole document is read into a String before any database work.
         String content = ReaderUtil.readAll(XmlEncodingSupport.createReader(selection.getDocument())).toString();

         SchemaSelection schema = selection.getSchemaSelection();
         if (rowIndex == record.getRowCount()) {
            if (schema != null) {
               validateXmlValue(content, schema);
            }
            newRowValues[columnIndex] = content;
            fireTableCellUpdated(rowIndex, columnIndex);
         } else {
            // Normal update
            StringBuffer sb = new StringBuffer();
            // Without a schema the placeholder is bound as is. With a schema the content is cast
            // to XML and validated inside the same UPDATE, so a document that fails validation
            // makes the statement fail and the row is not updated.
            String xmlWrap = "?";
            if (schema != null) {
               xmlWrap = "XMLVALIDATE(CAST (? AS XML) " + schema.getValidationClause() + ")";
            }
            sb.append("UPDATE ").append(record.getTableName());
            sb.append(" SET ").append(record.getQuotedColumnName(columnIndex)).append(" = ");
            sb.append(xmlWrap).append(" WHERE ");
            sb.append(record.getWhereCondition());
            
            PreparedStatement pstmt =
                  session.getJdbcConnection().prepareStatement(sb.toString());
            try {
               // First parameter is always the content.
               byte[] bContent = toUTF8Bytes(content);
               // The content is sent as UTF-8 bytes through a binary stream rather than as a
               // string parameter.
               pstmt.setBinaryStream(1, new ByteArrayInputStream(bContent),
                                     bContent.length);

               // All of them are positional parameters.
               record.setKeyParameters(pstmt, 2, rowIndex);
               pstmt.executeUpdate();
            } finally {
               pstmt.close();
            }

            // The cached value changes only after executeUpdate has succeeded.
            record.setValueAt(content, rowIndex, columnIndex);
         }
      }
      return ret;
   }

   /**
    * Runs VALUES XMLValidate(? <clause>) with the content as a string parameter. Success means no
    * exception; an invalid document surfaces as an SQLException to the caller.
    */
   private void validateXmlValue(String content, SchemaSelection schema) throws SQLException {
      StringBuffer sb = new StringBuffer("VALUES XMLValidate (? ");
      sb.append(schema.getValidationClause()).append(")");

      PreparedStatement pstmt = session.getJdbcConnection().prepareStatement(sb.toString());
      try {
         pstmt.setString(1, content);
         ResultSet rs = pstmt.executeQuery();
         // Go on the only row.
         rs.next();
      } finally {
         pstmt.close();
      }
   }
   
   private static byte[] toUTF8Bytes(String content) {
      byte[] bContent;
      try {
         // Every Java platform supports UTF-8, so the default-charset fallback below only runs if
         // the name is rejected.
         bContent = content.getBytes("UTF8");
      } catch (UnsupportedEncodingException ex) {
         LOG.warn(ex, ex);
         bContent = content.getBytes();
      }
      return bContent;
   }
   
   @Override
   protected TableRecord createRecord(InternalXQProcessor xqProcessor, int startIndex)throws SQLException {
   		// Count queries keep the base record; all other queries get a DB2ResultTableModel built
   		// from the same processor.
   		boolean isCountProcessor = xqProcessor.isCountProcessor();
   		if (isCountProcessor) {
   			return super.createRecord(xqProcessor, startIndex);
   		} else {
   			return new DB2ResultTableModel(xqProcessor.getResultSet(), xqProcessor.getSessionContext(), messagePresenter, pageParameters, sourceName,
      			startIndex, columnTypes, xqProcessor.cannotDisplayAll());
   		}
   }
}
