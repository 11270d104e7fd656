package ro.dalvetec.ecss.dita;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import ro.dalvetec.exml.options.Options;

/**
 * What the DITA support knows of maps: which documents are maps, how a map is read, and the root
 * map the user chose, kept in the <code>keys.context</code> option.
 */
public class DitaMapSupport {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(DitaMapSupport.class.getName());
  /**
   * The option keeping the chosen root map.
   */
  public static final String KEYS_CONTEXT_OPTION = "keys.context";
  /**
   * The value of the option that chooses no map: the keys come from the map open in the DITA Maps
   * Manager.
   */
  public static final String NO_DEFINED_ROOT_MAP = "http://Default";

  /**
   * @return The root map named by the <code>keys.context</code> option, null when the option
   * names none or no valid URL.
   */
  public static URL getDefinedRootMapURL() {
    String mapURL = Options.getInstance().getStringProperty(KEYS_CONTEXT_OPTION);
    if (mapURL != null && !NO_DEFINED_ROOT_MAP.equals(mapURL)) {
      try {
        return new URL(mapURL);
      } catch (MalformedURLException e) {
        logger.warn("Not a root map URL: " + mapURL, e);
      }
    }
    return null;
  }

  /**
   * @param location A document location.
   * @return <code>true</code> when the document is a DITA map: its name ends with
   * <code>.ditamap</code>.
   */
  public static boolean isDitaMap(String location) {
    String path = location;
    int end = path.indexOf('#');
    if (end >= 0) {
      path = path.substring(0, end);
    }
    return path.toLowerCase(Locale.ENGLISH).endsWith(".ditamap");
  }

  /**
   * Reads a map into a namespace-aware DOM. The DTD named by the document type is not loaded: the
   * map's own elements and attributes are enough.
   *
   * @param mapURL The map.
   * @return The map's document.
   * @throws IOException When the map cannot be read or parsed.
   */
  public static Document readMap(URL mapURL) throws IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return factory.newDocumentBuilder().parse(mapURL.toString());
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
