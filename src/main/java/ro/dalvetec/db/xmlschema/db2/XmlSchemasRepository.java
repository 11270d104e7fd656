/*
 * Tree node that lists the XML schemas registered under one DB2 schema and registers new ones.
 * Listing asks the session for that schema's XmlSchemaInfo rows and wraps each in an
 * XmlSchemaNode. Registration takes a SchemaRegistration from a dialog and, if the user agrees,
 * first drops an existing schema of the same name. It then calls XSR_REGISTER for the primary
 * document, XSR_ADDSCHEMADOC for each dependency, COMMENT ON XSROBJECT when a comment is given,
 * and XSR_COMPLETE last; if any of these steps fails, the object is dropped again. Every call uses
 * the session's JDBC connection and the upper-cased schema name set at construction.
 */
package ro.dalvetec.db.xmlschema.db2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.dalvetec.db.DBUtil;
import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.RegisterNodeAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.nodes.ConnectionException;
import ro.dalvetec.db.nodes.NodeRef;
import ro.dalvetec.db.nodes.SessionContext;
import ro.dalvetec.db.nodes.TreeNodeBase;
import ro.dalvetec.db.nxd.SchemaRegistration;
import ro.dalvetec.db.nxd.XmlSchemaComponentInfo;
import ro.dalvetec.db.nxd.XmlSchemaInfo;

/**
 * Node listing the XML schemas registered in a DB2 schema.
 */
public class XmlSchemasRepository extends TreeNodeBase {

   /**
    * A fixed label returned as the node's name.
    */
   private static final String REPOSITORY_NAME = "XML Schemas Repository";
   
   /**
    * The XML Schema name to which this repository belongs to.
    */
   private String schemaName = null;
   
   public XmlSchemasRepository(NodeRef root, String schemaName) {
    super(root);
    // Trimmed and upper-cased, so " test " becomes "TEST"; this folded form is what the
    // exact-match catalog query and the stored procedures receive. A null name throws
    // NullPointerException.
    this.schemaName = schemaName.trim().toUpperCase();
   }

   @Override
   public List getInternalList(boolean force) throws ConnectionException,
                                                     DataException {
      // The session must be a DB2Session; the cast fails otherwise.
      DB2Session session = (DB2Session) getSession();
      List ret = new ArrayList();
      try {
         List schemas = session.getXmlSchemas(schemaName);
         Iterator it = schemas.iterator();

         while (it.hasNext()) {
            XmlSchemaInfo schema = (XmlSchemaInfo) it.next();
            XmlSchemaNode node = new XmlSchemaNode(getSession(), schema);
            // Each schema node gets this repository as its parent.
            node.setParent(this);
            ret.add(node);
         }
      } catch (SQLException e) {
         throw new ConnectionException(e, this);
      }
      return ret;
   }
   
   @Override
   public String getIconID() {
      return "xmlSchemasRepo";
   }
   
   /**
    * Compares the name against the current children while ignoring case. Each call runs the
    * catalog query again through getInternalList.
    */
   boolean hasSchemaNamed(String schName) throws ConnectionException, DataException {
      List schemas = getInternalList(false);
      Iterator it = schemas.iterator();
      while (it.hasNext()) {
         XmlSchemaNode node = (XmlSchemaNode) it.next();
         if (schName.equalsIgnoreCase(node.getName())) {
            return true;
         }
      }
      return false;
   }

   private void registerSchema(SchemaRegistration reg) throws SQLException, IOException {
      // CALL REGISTER
      callXsrRegister(reg.getObjectName(), reg.getSchemaLocation(), reg.getPrimaryDocument().getPath());
      
      // CALL add_schema_doc
      if (!reg.getDependencies().isEmpty()) {
         // Each dependency is added under the same object name with its own schema location and
         // file path. Dependencies are added between XSR_REGISTER and XSR_COMPLETE, because
         // XSR_COMPLETE finishes the schema once all documents are in.
         Iterator it = reg.getDependencies().iterator();
         while (it.hasNext()) {
            XmlSchemaComponentInfo item = (XmlSchemaComponentInfo) it.next();
            addSchemaDocument(reg.getObjectName(), item.getSchemaLocation(), item.getPath());
         }
      }

      // COMMENT
      String cmt = reg.getComment();
      // A null or empty comment skips the COMMENT step.
      if (cmt != null && !"".equals(cmt)) {
         commentOnSchema(reg.getObjectName(), reg.getComment());
      }

      // XSR_COMPLETE
      completeSchema(reg.getObjectName(),
                          reg.isUsedForDecomposition());
   }

   /**
    * Binds the relational schema, the object name, the third argument (registerSchema passes the
    * schema location here) and the file content; the trailing NULL fills the last procedure
    * argument.
    */
   private void callXsrRegister(String objectName,
                                String namespace,
                                String schemaPath) throws SQLException, IOException {
      SessionContext ctx = (SessionContext) getSession();
      Connection c = ctx.getJdbcConnection();
      CallableStatement cstmt = c.prepareCall("CALL SYSPROC.XSR_REGISTER(?,?,?,?,NULL)");
      FileInputStream fi = null;
      try {
         cstmt.setString(1, schemaName);
         cstmt.setString(2, objectName);
         cstmt.setString(3, namespace);
         fi = new FileInputStream(schemaPath);
         BufferedInputStream bi = new BufferedInputStream(fi);
         // The length is the file's size read from its channel and cast to int.
         cstmt.setBinaryStream(4, bi, (int) fi.getChannel().size());
         cstmt.execute();
      } finally {
         // The file stream is closed before the statement, and only when it was opened.
         if (fi != null) {
            fi.close();
         }
         cstmt.close();
      }
   }

   private void addSchemaDocument(String objectName,
                                  String namespace,
                                  String schemaPath) throws SQLException, IOException {
      /*
       * CALL SYSPROC.XSR_ADDSCHEMADOC('TEST', 'MySchema3',
       * 'http://MySchema3', NULL, NULL)
       */
      SessionContext ctx = (SessionContext) getSession();
      Connection c = ctx.getJdbcConnection();

      File f = new File(schemaPath);
      // The file is opened before the call is prepared, so a missing file throws
      // FileNotFoundException before the database is touched.
      FileInputStream fi = new FileInputStream(f);
      CallableStatement cstmt = null;
      try {
         cstmt =
            c.prepareCall("CALL SYSPROC.XSR_ADDSCHEMADOC(?,?,?,?,NULL)");
         
         cstmt.setString(1, schemaName);
         cstmt.setString(2, objectName);
         cstmt.setString(3, namespace);
         // The length comes from the File, cast to int.
         cstmt.setBinaryStream(4, fi, (int) f.length());
         cstmt.execute();
      } finally {
         fi.close();
         if (cstmt != null) {
            cstmt.close();
         }
      }
   }

   /**
    * forDecomposition maps to 1 or 0 for the decomposition flag; the schema properties are NULL.
    */
   private void completeSchema(String objectName, boolean forDecomposition) throws SQLException {
      /*
       * CALL SYSPROC.XSR_COMPLETE('TEST', 'MySchema3', NULL, 1)
       */
      SessionContext ctx = (SessionContext) getSession();
      Connection c = ctx.getJdbcConnection();
      CallableStatement cstmt =
         c.prepareCall("CALL SYSPROC.XSR_COMPLETE(?,?,NULL,?)");
      try {
         cstmt.setString(1, schemaName);
         cstmt.setString(2, objectName);
         cstmt.setInt(3, forDecomposition ? 1 : 0);
         cstmt.execute();
      } finally {
         cstmt.close();
      }
   }

   private void commentOnSchema(String objectName, String cmt) throws SQLException {
      // COMMENT ON XSROBJECT schema.schemaName IS 'cmt'
      SessionContext ctx = (SessionContext) getSession();
      Connection c = ctx.getJdbcConnection();
      Statement st = c.createStatement();
      try {
         StringBuffer query = new StringBuffer("COMMENT ON XSROBJECT ");
         query.append(DBUtil.quoteIdentifier(schemaName, c.getMetaData()));
         query.append(".").append(DBUtil.quoteIdentifier(objectName, c.getMetaData()));


         query.append(" IS '");
         // Single quotes are doubled for the SQL literal, so it's becomes 'it''s'.
         query.append(cmt.replaceAll("'", "''")).append("'");
         st.executeUpdate(query.toString());
      } finally {
         st.close();
      }
   }

   @Override
   public ActionBase getAction(Class action) {
      if (RegisterNodeAction.class.equals(action)) {
         return new RegisterAction();
      } else {
         return super.getAction(action);
      }
   }

   @Override
   public String getName() {
      return REPOSITORY_NAME;
   }
   
   @Override
   protected int getPriority() {
      return -1;
   }
   
	private class RegisterAction implements RegisterNodeAction {
		/**
		 * @see ro.dalvetec.db.actions.RegisterNodeAction#getActionType()
		 */
		@Override
		public int getActionType() {
			// Returns the same action type value as XmlSchemaNode's unregister action.
			return 6;
		}

		@Override
		public String getDisplayName() {
			return messages.getMessage("Register") + "...";
		}

		@Override
		public String getCommandName() {
			return "Register";
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public boolean execute() {
			SessionContext ctx = (SessionContext) getSession();
			Connection c = ctx.getJdbcConnection();

			// A null registration means the dialog was cancelled, and the action returns false.
			SchemaRegistration reg = getSession().getDialogsProvider().showRegisterSchemaDialog();
			if (reg != null) {
				try {
					// The duplicate check ignores case, while the drop passes the typed name
					// upper-cased.
					if (hasSchemaNamed(reg.getObjectName())) {
						if (getSession().getDialogsProvider().showConfirmDialog(
								messages.getMessage("Duplicate_xml_schema_drop_and_register")) != 0) {
							// Declining the replacement keeps the existing schema and registers
							// nothing.
							return false;
						} else {
							// drop && register
							// Drop Request; DB2 stores the typed name folded to upper case.
							XmlSchemaNode.dropXsrObject(c, schemaName, reg.getObjectName().toUpperCase());
						}
					}		

				} catch (Exception e) {
					// A failed duplicate check or drop is reported, and registration is not
					// attempted.
					presentMessage(new ErrorMessage(e, getDisplayName()));
					return false;
				}

				try {
					registerSchema(reg);
					return true;
				} catch (Exception e) {
					// The message says the schema will be unregistered, and the partly registered
					// object is then dropped. If that drop fails too, a second error is shown;
					// either way the action returns false.
					presentMessage(new ErrorMessage(2, 
							" Register failed: " + e.getMessage() + " Schema will be unregistered.", messages.getMessage("Register")));
				// Unregister if a problem occur
					try {
						XmlSchemaNode.dropXsrObject(c, schemaName, reg.getObjectName().toUpperCase());
					} catch (Exception e1) {
						presentMessage(new ErrorMessage(e1, messages.getMessage("Register")));
					}
				}
			}
			// Reached after a cancelled dialog or a failed registration.
			return false;
		}
	}
}
