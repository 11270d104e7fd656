package ro.dalvetec.ecss.dita.keys;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * Gives the key space in place of a root map, when a plug-in takes over the key definitions.
 */
public interface KeysProvider {
  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The keys, by key.
   */
  LinkedHashMap<String, KeyInfo> getKeys(URL refBaseURL);

  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The enumeration definitions.
   */
  LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL refBaseURL);
}
