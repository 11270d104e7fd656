package ro.dalvetec.ecss.dita.keys;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.log4j.Logger;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector.CollectedKeys;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Gathers the key space of a root map, for a key context that has no open map to ask.
 */
public class KeysGatherer {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(KeysGatherer.class.getName());

  /**
   * Reads a root map and the maps it references (see {@link KeysCollector}). A map that cannot
   * be read is logged and gives no keys.
   *
   * @param mapURL The root map.
   * @return The keys and enumeration definitions.
   */
  public static CollectedKeys gatherKeys(URL mapURL) {
    KeysCollector collector = new KeysCollector();
    try {
      return collector.collect(mapURL);
    } catch (IOException e) {
      logger.warn("Cannot read the map " + mapURL + ": " + e.getMessage(), e);
      return new CollectedKeys(new LinkedHashMap<String, KeyInfo>(), new LinkedHashSet<EnumerationDefInfo>());
    }
  }
}
