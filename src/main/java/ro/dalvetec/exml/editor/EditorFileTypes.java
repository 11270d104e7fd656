package ro.dalvetec.exml.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file types the editor opens.
 */
public class EditorFileTypes {
  /**
   * The extensions of the files the editor opens, lower case.
   */
  private static final Set<String> EXTENSIONS = new HashSet<String>(Arrays.asList(
      "xml", "xsl", "xslt", "xsd", "dtd", "rng", "rnc", "sch", "wsdl", "xhtml", "html", "htm",
      "xpl", "xq", "xquery", "fo", "svg", "dita", "ditamap", "xpr", "css", "json", "ent", "mod"));

  /**
   * @param fileName The name of a file.
   * @return <code>true</code> when the editor opens files of that extension.
   */
  public static boolean isSupportedFile(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot != -1 && EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
  }
}
