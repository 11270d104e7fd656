package ro.dalvetec.ecss.dita.reference.keyref;

import java.util.LinkedHashMap;

/**
 * Resolves a key reference against a key space.
 */
public interface KeysResolver {
  /**
   * @param keyref A key reference: a key, possibly followed by <code>/</code> and an element id.
   * @param keys The key space, by key.
   * @return The definition of the referenced key, null when the key is not defined.
   */
  KeyInfo resolve(String keyref, LinkedHashMap<String, KeyInfo> keys);
}
