/*
 * Supplies XQuery content-completion proposals for two DB2 built-in functions, db2-fn:sqlquery and
 * db2-fn:xmlcolumn. Each takes one $string-literal parameter, returns a sequence and carries its
 * own help text. The constructor maps the db2-fn prefix to the DB2 functions namespace.
 * initFunctionList then fills a fresh list from the static proposal array.
 */
package ro.dalvetec.db.xmlschema.db2;

import java.util.ArrayList;
import java.util.Arrays;

import ro.dalvetec.contentcompletion.ns.NamespaceMapping;
import ro.dalvetec.contentcompletion.xml.FunctionProposal;
import ro.dalvetec.db.nxd.BuiltInFunctionProvider;

public class Db2FunctionProvider extends BuiltInFunctionProvider {

  private static FunctionProposal[] functions = new FunctionProposal[] {
      new FunctionProposal(
          "db2-fn:sqlquery",
          new ro.dalvetec.contentcompletion.lang.functions.FunctionSignature(
              new String[] { "$string-literal" },
              "sequence",
              "db2-fn:sqlquery"),
          "The db2-fn:sqlquery function retrieves a sequence that is the result of an SQL fullselect in the currently connected DB2 database.\n" +
          "Parameters:\n" +
          "  $string-literal: Contains a fullselect. The fullselect must specify a single-column result set, and the column must have the XML data type.\n" +
          "If the fullselect contains single quotation marks (for example, around a string constant), enclose the function argument in double quotation marks. For example: \"select c1 from t1 where c2 = 'Hello'\"\n" +
          "If the fullselect contains double quotation marks (for example, around a delimited identifier), enclose the function argument in single quotation marks. For example: 'select c1 from \"t1\" where c2 = 47'\n" +
          "If the fullselect contains both single and double quotation marks, enclose the function argument in single quotation marks and represent each internal single quote by two adjacent single quote characters. For example: 'select c1 from \"t1\" where c2 = ''Hello'''\n" +
          "The returned value is a sequence that is the result of the fullselect in string-literal. DB2\u00AE processes the fullselect as an SQL statement, following the usual dynamic SQL rules for authorization and name resolution. The XML values that are returned by the fullselect are concatenated to form the result of the function. Rows that contain null values do not affect the result sequence. If the fullselect returns no rows or returns only null values, the result of the function is an empty sequence.\n" +
          "\n" +
          "The number of items in the sequence that is returned by the db2-fn:sqlquery function can be different from the number of rows that are returned by the fullselect because some of these rows can contain null values or sequences with multiple items.\n",
          2,
          "http://www.ibm.com/xmlns/prod/db2/functions"),

      new FunctionProposal(
          "db2-fn:xmlcolumn", 
          new ro.dalvetec.contentcompletion.lang.functions.FunctionSignature(
              new String[] { "$string-literal" }, 
              "sequence", 
              "db2-fn:xmlcolumn"),
          "The db2-fn:xmlcolumn function retrieves a sequence from a column in the currently connected DB2 database.\n" +
          "Parameters:\n" +
          "  $string-literal: Specifies the name of the column from which the sequence is retrieved. The column name must be qualified by a table name, view name, or alias name, and it must reference a column with the XML data type. The SQL schema name is optional. If you do not specify the SQL schema name, the CURRENT SCHEMA special register is used as the implicit qualifier for the table or view. The string-literal is case sensitive. string-literal must use the exact characters that identify the column name in the database." 
          + "The returned value is a sequence that is the concatenation of the non-null XML values in the column that is specified by string-literal. If there are no rows in the table or view, db2-fn:xmlcolumn returns the empty sequence.\n" +
          "\n" +
          "The number of items in the sequence that is returned by the db2-fn:xmlcolumn function can be different from the number of rows in the specified table or view because some of these rows can contain null values or sequences with multiple items.\n" +
          "\n" +
          "The db2-fn:xmlcolumn function is related to the db2-fn:sqlquery function, and both can produce the same result. However, the arguments of the two functions differ in case sensitivity. The argument in the db2-fn:xmlcolumn function is processed by XQuery, and so it is case sensitive. Because table names and column names in DB2 are in upper-case by default, the argument of db2-fn:xmlcolumn is usually in upper-case. The argument of the db2-fn:sqlquery function is processed by SQL, which automatically converts identifiers to upper-case.\n", 
          2,
          "http://www.ibm.com/xmlns/prod/db2/functions")};

  /**
   * Registers the namespace of the DB2 functions.
   */
  public Db2FunctionProvider() {
    super();
    // Registers the prefix used in both function names, so "db2-fn:sqlquery" and
    // "db2-fn:xmlcolumn" resolve to the namespace URI given in each proposal. Both the prefix and
    // the URI must match the proposals, or the names would no longer line up with the mapping.
    namespaceMappings.add(new NamespaceMapping(
        "db2-fn",
        "http://www.ibm.com/xmlns/prod/db2/functions"));
  }

  /**
   * Initializes the list of provided functions.
   */
  @Override
  protected void initFunctionList() {
    // A new list is assigned on each call instead of appending to the old one. Calling this method
    // twice still leaves exactly the two proposals, not four.
    functionProposals = new ArrayList<FunctionProposal>();
    // Arrays.asList only wraps the static array, and addAll copies its references into the new
    // list. Adding to or removing from functionProposals later leaves the shared array unchanged,
    // but the proposal objects themselves are the same instances.
    functionProposals.addAll(Arrays.asList(functions));
  }
}
