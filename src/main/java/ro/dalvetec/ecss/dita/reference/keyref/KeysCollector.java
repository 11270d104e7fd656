package ro.dalvetec.ecss.dita.reference.keyref;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Collects the key definitions of a map and of the maps it references. Each key in a
 * <code>keys</code> attribute is defined with the element's <code>href</code> resolved against
 * the map (a definition with no <code>href</code> still defines the key). The maps are read in
 * document order, a referenced map (a reference with <code>format="ditamap"</code> or an
 * <code>href</code> ending with <code>.ditamap</code>) at the place of its reference, and the
 * first definition of a key wins. The <code>enumerationdef</code>s of subject scheme maps are
 * collected on the way.
 */
public class KeysCollector {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(KeysCollector.class.getName());
  /**
   * The keys collected so far, in the order of their first definition.
   */
  private final LinkedHashMap<String, KeyInfo> keys = new LinkedHashMap<String, KeyInfo>();
  /**
   * The enumeration definitions collected so far.
   */
  private final LinkedHashSet<EnumerationDefInfo> enumerationDefs = new LinkedHashSet<EnumerationDefInfo>();
  /**
   * The maps already read, so a map referenced again (or by itself) is read once.
   */
  private final Set<String> readMaps = new HashSet<String>();
  /**
   * The referenced maps that could not be read, with the reason.
   */
  private final List<String> unreadableMaps = new ArrayList<String>();

  /**
   * The keys and enumeration definitions of a map.
   */
  public static class CollectedKeys {
    /**
     * The keys, by key, in the order of their definition.
     */
    private final LinkedHashMap<String, KeyInfo> keys;
    /**
     * The enumeration definitions.
     */
    private final LinkedHashSet<EnumerationDefInfo> enumerationDefs;

    /**
     * Constructor.
     *
     * @param keys The keys, by key.
     * @param enumerationDefs The enumeration definitions.
     */
    public CollectedKeys(LinkedHashMap<String, KeyInfo> keys, LinkedHashSet<EnumerationDefInfo> enumerationDefs) {
      this.keys = keys;
      this.enumerationDefs = enumerationDefs;
    }

    /**
     * @return The keys, by key, in the order of their definition.
     */
    public LinkedHashMap<String, KeyInfo> getKeys() {
      return keys;
    }

    /**
     * @return The enumeration definitions.
     */
    public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs() {
      return enumerationDefs;
    }
  }

  /**
   * Collects the keys of a map and of the maps it references. A referenced map that cannot be
   * read is skipped and listed in {@link #getUnreadableMaps()}.
   *
   * @param mapURL The map.
   * @return The keys and enumeration definitions.
   * @throws IOException When the map itself cannot be read.
   */
  public CollectedKeys collect(URL mapURL) throws IOException {
    readMap(mapURL);
    return new CollectedKeys(keys, enumerationDefs);
  }

  /**
   * @return The referenced maps that could not be read, each with the reason.
   */
  public List<String> getUnreadableMaps() {
    return unreadableMaps;
  }

  /**
   * Reads a map, unless it was read already, and collects its definitions.
   *
   * @param mapURL The map.
   * @throws IOException When the map cannot be read.
   */
  private void readMap(URL mapURL) throws IOException {
    if (readMaps.add(mapURL.toString())) {
      collect(DitaMapSupport.readMap(mapURL).getDocumentElement(), mapURL);
    }
  }

  /**
   * Collects the definitions of an element and of its content, in document order.
   *
   * @param element The element.
   * @param mapURL The map holding it.
   */
  private void collect(Element element, URL mapURL) {
    String href = element.getAttribute("href");
    URL target = null;
    if (href.length() > 0) {
      try {
        target = new URL(mapURL, href);
      } catch (MalformedURLException e) {
        logger.warn("Cannot resolve " + href + " against " + mapURL, e);
      }
    }
    for (String key : element.getAttribute("keys").trim().split("\\s+")) {
      if (key.length() > 0 && !keys.containsKey(key)) {
        keys.put(key, new KeyInfo(key, target, mapURL));
      }
    }
    if ("enumerationdef".equals(element.getLocalName())) {
      enumerationDefs.add(new EnumerationDefInfo(childAttribute(element, "attributedef", "name"),
          childAttribute(element, "elementdef", "name"), subjectKey(element), mapURL));
    }
    if (target != null && ("ditamap".equals(element.getAttribute("format")) || DitaMapSupport.isDitaMap(href))) {
      try {
        readMap(target);
      } catch (IOException e) {
        logger.warn("Cannot read the map " + target + ": " + e.getMessage(), e);
        unreadableMaps.add(target + ": " + e.getMessage());
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        collect((Element) child, mapURL);
      }
    }
  }

  /**
   * @param element An element.
   * @param childName The local name of a child.
   * @param attribute The attribute of the child.
   * @return The attribute of the first such child, null when there is none.
   */
  private static String childAttribute(Element element, String childName, String attribute) {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && childName.equals(child.getLocalName())
          && ((Element) child).hasAttribute(attribute)) {
        return ((Element) child).getAttribute(attribute);
      }
    }
    return null;
  }

  /**
   * @param enumerationDef An <code>enumerationdef</code>.
   * @return The key of its <code>subjectdef</code>: its <code>keyref</code>, else its
   * <code>keys</code>; null when there is none.
   */
  private static String subjectKey(Element enumerationDef) {
    String key = childAttribute(enumerationDef, "subjectdef", "keyref");
    return key != null ? key : childAttribute(enumerationDef, "subjectdef", "keys");
  }
}
