/*
 * Adapts the generic native-XML session to DB2: it creates the schema tree root, turns DB2 XML
 * values into pretty-printed UTF-16 bytes, runs XQueries after making sure they start with the
 * XQUERY keyword, and reads the XML schema repository catalog tables. Query evaluation goes from
 * normalizeXQuery to an InternalXQProcessor and wraps the result set in a cursor only when its
 * first column is XML. Schema listing, component listing and component content all run prepared
 * statements on sqlConnection. Component content is served through getInputStream for locators
 * whose first segment is SCHEMA.
 */
package ro.dalvetec.db.xmlschema.db2;

import com.ibm.db2.jcc.DB2Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBException;
import ro.dalvetec.db.DBTableModel;
import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.InternalXQProcessor;
import ro.dalvetec.db.PageParameters;
import ro.dalvetec.db.context.ConnectionContext;
import ro.dalvetec.db.nodes.ConnectionException;
import ro.dalvetec.db.nodes.ContainerBase;
import ro.dalvetec.db.nxd.BuiltInFunctionProvider;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.nxd.XmlSchemaInfo;
import ro.dalvetec.db.nxd.cursor.ResultCursorBase;
import ro.dalvetec.db.nxd.cursor.ResultSetCursor;
import ro.dalvetec.engine.options.XQueryOptions;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;

/**
 * DB2 session (DB)
 *
 */

@SkipObfuscate(classes= {SkipLevel.NOT_SPECIFIED},
fields= {SkipLevel.NOT_SPECIFIED},
methods = {SkipLevel.PUBLIC})
public class DB2Session extends NXDSession {
   // One logger shared by all sessions; debug output is built only when debug logging is enabled.
   private static Logger LOG =
      Logger.getLogger(DB2Session.class.getName());
   
   	/**
	 * The built-in functions.
	 */
	private Db2FunctionProvider builtInFunctions = null;

   public DB2Session(DBConnectionInfo cinfo,
                     ConnectionContext context) {
      // Connection info and context go to the base session unchanged.
      super(cinfo, context);
   }
   
	@Override
	protected ContainerBase createRootNode() {
		// The root node gets an empty name.
		return new DB2RootNode(this, "");
	}

   // Only DB2 XML values, raw or wrapped, are pretty printed; any other object goes to the base
   // conversion and is returned as is. Raw DB2Xml text is encoded as UTF-16, wrapper bytes are
   // decoded as UTF-16 too, and the printed text is encoded back to UTF-16, so both DB2 branches
   // give the same encoding.
   @Override
   public byte[] getBytes(Object obj) throws IOException {
      byte[] res = null;
      try {
         String str = null;
         // Starts true and is cleared only in the fallback branch; it alone decides whether pretty
         // printing runs.
         boolean wasDB2 = true;
         if (obj instanceof DB2Xml) {
            res = ((DB2Xml) obj).getDB2String().getBytes("UTF-16");
         } else if (obj instanceof DB2XmlWrapper) {
            res = ((DB2XmlWrapper) obj).getBytes();
         } else {
            wasDB2 = false;
            res = super.getBytes(obj);
         }

         if (wasDB2) {
            // Pretty print it.
            try {
               str = PrettyPrinter.format(new StringReader(new String(res, "UTF-16")), null);

               res = str.getBytes("UTF-16");
            } catch (PrettyPrintException ex) {
               LOG.info(ex, ex);
            }
         }
         
      } catch (SQLException e) {
         // A failure while reading the DB2 value surfaces as an IOException that carries only the
         // message.
         throw new IOException(e.getMessage());
      }

      return res;
   }

   // DB2 needs the XQUERY keyword in front of the query. Examples: "for $x in ..." becomes "XQUERY
   // for $x in ...", and " xquery for $x ..." is only trimmed. "xquery version ..." becomes
   // "XQUERY xquery version ...". A single word without whitespace always gets the prefix.
   String normalizeXQuery(String xquery) {
      //Prefix the query with the DB2 XQUERY keyword if it is missing
      String xquer = xquery.trim();
      // Any whitespace ends a word, so "XQUERY" followed by a tab or newline is found too. Each
      // whitespace character becomes one space, so the indexes still fit xquer.
      int ind = xquer.replaceAll("\\s", " ").indexOf(' ');
      if(ind != -1) {
        String firstWord = xquer.substring(0, ind);
        String second = xquer.substring(ind + 1);
        // The keyword check ignores case, so "xquery", "XQuery" and "XQUERY" all count as already
        // present.
        if (firstWord.equalsIgnoreCase("XQUERY")) {
          int secondWordEnd = second.replaceAll("\\s", " ").indexOf(' ');
          // The "version" check is case-sensitive and needs whitespace after the word, so "xquery
          // version" with nothing after it is returned trimmed, without a second keyword.
          if (secondWordEnd != -1 && second.substring(0, secondWordEnd).equals("version")) {
            return "XQUERY " + xquer;
          } else {
            return xquer;
          }
        }
      }
      
      return "XQUERY " + xquer;
      
   }
   
   // Positional parameter values are taken in the map's iteration order; systemId, baseURI,
   // outputEncoding, the optimization flag and options are not used here.
   @Override
   public ResultCursorBase evaluateXQueryAsResultSet(String query,
                                        String systemId,
                                        HashMap positionalParameters,
                                        String baseURI,
                                        String outputEncoding,
                                        boolean useFlowerOptimization,
                                        XQueryOptions options)
      throws TransformerException {
      try {
         // A connection problem reported here is rethrown as TransformerException by the catch
         // blocks below, the same as SQL and DB errors.
         checkRawConnection(rawConnection);

         String xquery = normalizeXQuery(query);
         if (LOG.isDebugEnabled()) {
            LOG.debug("XQuery to execute: " + xquery);
         }

         // With no positional parameters the processor gets an empty array, not null.
         String[] params = new String[0];
         if (positionalParameters != null) {
            params = (String[]) positionalParameters.values().toArray(new String[0]);
         }

         InternalXQProcessor processor = InternalXQProcessor.create(xquery, this, params, null);
         ResultSet rs = processor.getResultSet();

         // Test the resultSet.
         ResultSetMetaData meta = rs.getMetaData();
         // Only column 1 is inspected. A result is accepted only when its type name is XML and its
         // JDBC type is OTHER.
         if (meta.getColumnCount() > 0) {
            int type = meta.getColumnType(1);
            String name = meta.getColumnTypeName(1);
            if (LOG.isDebugEnabled()) {
               LOG.debug("Column Type: " + type + " Name " + name);
            }
            if ("XML".equals(name) && type == Types.OTHER) {
               // The statement stays open here so the cursor can read it. Each item is the XML
               // text of column 1 in the current row.
               return new ResultSetCursor(rs) {
                  @Override
                  public String readItem(ResultSet rs) throws SQLException {
                     DB2Xml xml = (DB2Xml) rs.getObject(1);
                     String ret = xml.getDB2String();
                     return ret;
                  }
               };
            } else {
               TransformerException ex = new TransformerException("Invalid XQuery result: " +
                  "java.sql.ResultSet columns:" + meta.getColumnCount() +
                  " 1:" + name);
               // The statement is closed before the exception is thrown, so the rejected result
               // set is not left open.
               rs.getStatement().close();
               throw ex;
            }
         } else {
            // With no columns there is nothing to read, so the statement warnings are logged, the
            // statement is closed and the method returns null.
            LOG.warn("Empty result set. No columns ");
            SQLWarning warn = rs.getStatement().getWarnings();
            logWarnings(warn);
            rs.getStatement().close();
         }
      } catch (SQLException e) {
         throw new TransformerException(e);
      } catch (ConnectionException e) {
         throw new TransformerException(e);
      }catch (DBException e) {
         throw new TransformerException(e);
      }

      // Reached only on the no-column path; the other paths return a cursor or throw.
      return null;
   }

   // Returns one XmlSchemaInfo per registered schema (objecttype 'S'), sorted by object name and
   // built from id, schema, name, namespace and location in that order. A null schemaName removes
   // the filter and lists schemas of every owner. Otherwise the name is bound as a parameter and
   // compared exactly, so it must be in stored case.
   public List getXmlSchemas(String schemaName) throws SQLException {
      StringBuffer sb = new StringBuffer("SELECT objectid, objectschema, ");
      sb.append("objectname, targetnamespace, schemalocation ");
      sb.append("FROM syscat.xsrobjects WHERE objecttype='S' ");
      if (schemaName != null) {
         sb.append(" and objectschema=?");
      }
      sb.append(" order by objectname");
      
      List res = new ArrayList();
      PreparedStatement st = sqlConnection.prepareStatement(sb.toString());
      if (schemaName != null) {
         st.setString(1, schemaName);
      }
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
         res.add(new XmlSchemaInfo(rs.getString(1),
                                            rs.getString(2),
                                            rs.getString(3),
                                            rs.getString(4),
                                            rs.getString(5)));
      }
      st.close();
      
      return res;
   }

   // Joins the component and hierarchy catalog tables on component id and returns one
   // XmlSchemaComponentInfo per joined row for the given object id; the last value is the
   // hierarchy type. No ordering is requested.
   public List getXmlSchemaComponents(String objectId) throws SQLException {
      StringBuffer sb = new StringBuffer("SELECT comp.targetnamespace, ");
      sb.append("comp.schemalocation, htype FROM syscat.xsrobjectcomponents AS comp, ");
      sb.append("syscat.xsrobjecthierarchies AS hier ");
      sb.append("WHERE comp.componentid = hier.componentid AND comp.objectid=?");

      List res = new ArrayList();
      PreparedStatement st = sqlConnection.prepareStatement(sb.toString());
      st.setString(1, objectId);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
         res.add(new XmlSchemaComponentInfo(rs.getString(1),
                                                 rs.getString(2),
                                                 rs.getString(2),
                                                 rs.getString(3)));
      }
      st.close();
      
      return res;
   }

   // Returns the component's content fully read into memory. When no row matches, an error is
   // logged and an empty stream is returned instead of an exception.
   private InputStream getSchemaComponentStream(String objectSchema, String schemaName, String path) throws SQLException {
      InputStream res = new ByteArrayInputStream(new byte[0]);
      
      StringBuffer sb = new StringBuffer("SELECT component ");
      sb.append("FROM syscat.xsrobjectcomponents ");
      sb.append("WHERE objectschema=? and objectname=? and schemalocation=?");
      PreparedStatement st = sqlConnection.prepareStatement(sb.toString());
      try {
         st.setString(1, objectSchema);
         st.setString(2, schemaName);
         // The location is normalized before the lookup, so it is matched against the stored
         // schemalocation in normalized form.
         String lpath = DBUtil.normalizePath(path);
         st.setString(3, lpath);
         ResultSet rs = st.executeQuery();
         // This identifier is used only in the error message.
         String id = objectSchema + "/" + schemaName + "/" + lpath;
         if (!rs.next()) {
            LOG.error("The component should exist : " + id);
         } else {
            // The bytes are read here, as the blob is freed when the statement closes.
            Blob blob = rs.getBlob(1);
            // JDBC blob positions start at 1, so this reads the whole blob.
            res = new ByteArrayInputStream(blob.getBytes(1, (int) blob.length()));
         }
      } finally {
         st.close();
      }
      
      return res;
   }
   
   @Override
   public InputStream getInputStream(NXDLocator loc) throws IOException {
      // Locators of the form SCHEMA/objectSchema/schemaName, with the component location in
      // loc.location, are read from the catalog; all others go to the base session.
      if ("SCHEMA".equals(loc.segments.get(0))) {
         String objectSchema = (String) loc.segments.get(1);
         String schemaName = (String) loc.segments.get(2);
         try {
            return getSchemaComponentStream(objectSchema, schemaName, loc.location);
         } catch (SQLException e) {
            // The SQLException is kept as the cause.
            throw new IOException(e.getMessage(), e);
         }
      } else {
         return super.getInputStream(loc);
      }
   }
   

   @Override
   protected DBTableModel createTableModel(String schema,
                                                  String name,
                                                  PageParameters pageParameters,
                                                  String[] colNames,
                                                  List pks)
         throws SQLException, DBException {
      // pks is not used, and colNames is passed as the sorting columns.
      return new DB2TableModel(schema, this, name, pageParameters, getDBMessagePresenter(), colNames);
   }

   @Override
   protected boolean isSchemaSupported() {
      // Tells the base session that this connection has a schema level below the root, which
      // matches the schema nodes DB2RootNode creates.
      return true;
   }
   
	@Override
	public BuiltInFunctionProvider getBuiltInFunctionProvider() {
		// The provider is created on the first request and then reused, so every caller of this
		// session gets the same instance.
		if (builtInFunctions == null) {
			builtInFunctions = new Db2FunctionProvider();
		}

		return builtInFunctions;
	}
}
