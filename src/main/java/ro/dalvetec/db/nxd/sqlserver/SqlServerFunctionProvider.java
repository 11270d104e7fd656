/*
 * Supplies content completion data for the two SQL Server XQuery extension functions, sql:column
 * and sql:variable. The static SQL_FUNCTIONS array holds each function's name, signature, help
 * text and namespace URI. The constructor binds the prefix sql to that URI, and loadFunctions
 * copies the array into the inherited functions list. sql:column is declared with no return type
 * while sql:variable returns xdt:anyAtomicType?, and each parameter name is shown in quotes,
 * matching the string literal a query passes.
 */
package ro.dalvetec.db.nxd.sqlserver;

import java.util.ArrayList;
import java.util.Arrays;

import ro.dalvetec.contentcompletion.lang.functions.FunctionSignature;
import ro.dalvetec.contentcompletion.model.NamespaceMapping;
import ro.dalvetec.contentcompletion.xml.FunctionInfo;
import ro.dalvetec.db.nxd.BuiltInFunctionProvider;

/** 
 * Common functions that will be used when editing XQuery for SQL Server.
 */
public class SqlServerFunctionProvider extends BuiltInFunctionProvider {

  /** SQL Server XQuery Functions */
  private static FunctionInfo[] SQL_FUNCTIONS =
  {
    new FunctionInfo(
      "sql:column",        
      // Create a function signature with param and return type
      new FunctionSignature(new String[]{"\"columnName\""}, null, "sql:column"), "Note that reference to a column specified in the sql:column() function inside an XQuery refers to a column in the row that is being processed.\n" + 
      "In SQL Server, you can only refer to an xml instance in the context of the source expression of an XML-DML insert statement; otherwise, you cannot refer to columns that are of type xml or a CLR user-defined type.\n" +      
      "The sql:column() function is not supported in JOIN operations. The APPLY operation can be used instead.\n" + 
      "\n" + 
      "Examples:\n" + 
      "SELECT P.ProductID, CatalogDescription.query('\n" + 
      "declare namespace pd=\"http://schemas.microsoft.com/sqlserver/2004/07/adventure-works/ProductModelDescription\";\n" + 
      "       <Product \n" + 
      "           ProductID=       \"{ sql:column(\"P.ProductID\") }\"\n" + 
      "           ProductName=     \"{ sql:column(\"P.Name\") }\"\n" + 
      "           ProductPrice=    \"{ sql:column(\"P.ListPrice\") }\"\n" + 
      "           ProductModelID= \"{ sql:column(\"PM.ProductModelID\") }\" >\n" + 
      "           { if (not(empty(/pd:ProductDescription))) then\n" + 
      "             attribute ProductModelName { /pd:ProductDescription[1]/@ProductModelName }\n" + 
      "            else \n" + 
      "               ()\n" + 
      "}\n" + 
      "        </Product>\n" + 
      "') as Result\n" + 
      "FROM Production.ProductModel PM, Production.Product P\n" + 
      "WHERE PM.ProductModelID = P.ProductModelID\n" + 
      "AND   CatalogDescription is not NULL\n" + 
      "ORDER By PM.ProductModelID\n", 2, "urn:schemas-microsoft-com:xml-sql"
    ),
    
    new FunctionInfo(
      "sql:variable", 
      // Create a function signature with param and return type
      new FunctionSignature(new String[]{"\"variableName\""}, 
          "xdt:anyAtomicType?", "sql:variable"), "You can use this function when you use XML data type methods to expose a relational value inside XQuery.\n" + 
          "For example, the query() method is used to specify a query against an XML instance that is stored in an xml data type variable or column. Sometimes, you might also want your query to use values from a Transact-SQL variable, or parameter, to bring relational and XML data together. To do this, you use the sql:variable function.\n" + 
          "The SQL value will be mapped to a corresponding XQuery value and its type will be an XQuery base type that is equivalent to the corresponding SQL type.\n" + 
          "You can only refer to an xml instance in the context of the source expression of an XML-DML insert statement; otherwise you cannot refer to values that are of type xml or a common language runtime (CLR) user-defined type.\n" + 
          "\n" + 
          "Examples:\n" + 
          "DECLARE @price money\n" + 
          "\n" + 
          "SET @price=2500.00\n" + 
          "SELECT ProductID, Production.ProductModel.ProductModelID,CatalogDescription.query('\n" + 
          "declare namespace pd=\"http://schemas.microsoft.com/sqlserver/2004/07/adventure-works/ProductModelDescription\";\n" + 
          "\n" + 
          "       <Product \n" + 
          "           ProductID=\"{ sql:column(\"Production.Product.ProductID\") }\"\n" + 
          "           ProductModelID= \"{ sql:column(\"Production.Product.ProductModelID\") }\"\n" + 
          "           ProductModelName=\"{/pd:ProductDescription[1]/@ProductModelName }\"\n" + 
          "           ListPrice=\"{ sql:column(\"Production.Product.ListPrice\") }\"\n" + 
          "           DiscountPrice=\"{ sql:variable(\"@price\") }\"\n" + 
          "        />') \n" + 
          "FROM Production.Product \n" + 
          "JOIN Production.ProductModel\n" + 
          "ON Production.Product.ProductModelID = Production.ProductModel.ProductModelID\n" + 
          "WHERE ProductID=771\n", 2, "urn:schemas-microsoft-com:xml-sql"
    )
  };
  
  /**
   * Construs a new provider instance with all the SQL Server function.
   */
  public SqlServerFunctionProvider() {
    // Runs the parent setup before the sql prefix mapping is added to the inherited namespaces
    // list.
    super();
    
    // Uses the same namespace URI given to both entries in SQL_FUNCTIONS, so the sql prefix of
    // their names and this mapping agree.
    namespaces.add(new NamespaceMapping("sql", "urn:schemas-microsoft-com:xml-sql"));    
  }
  
  @Override
  protected void loadFunctions() {
    // A fresh ArrayList is created on each call, so loading again replaces the list instead of
    // appending duplicates.
    functions = new ArrayList();
    // Arrays.asList is a fixed-size view backed by the static array. Copying it into the ArrayList
    // keeps later adds or removes on functions from touching SQL_FUNCTIONS, though the
    // FunctionInfo objects themselves are shared.
    functions.addAll(Arrays.asList(SQL_FUNCTIONS));
  }
}
