package ro.dalvetec.exml.modules.type;

/**
 * The kinds of files that make up a module: a document and the documents it includes or
 * references, known by their extensions.
 */
public enum ModuleType {
  /**
   * XSLT stylesheets.
   */
  XSL_MODULE("xsl", "xslt"),
  /**
   * XML Schemas.
   */
  XSD_MODULE("xsd"),
  /**
   * WSDL documents.
   */
  WSDL_MODULE("wsdl"),
  /**
   * RELAX NG schemas in the XML syntax.
   */
  RNG_MODULE("rng"),
  /**
   * Schematron schemas.
   */
  SCHEMATRON_MODULE("sch");

  /**
   * The extensions of the files of the type, lower case.
   */
  private final String[] extensions;

  /**
   * Constructor.
   *
   * @param extensions The extensions of the files of the type, lower case.
   */
  ModuleType(String... extensions) {
    this.extensions = extensions;
  }

  /**
   * @return The extensions of the files of the type, lower case, without the dot.
   */
  public String[] getExtensions() {
    return extensions.clone();
  }
}
