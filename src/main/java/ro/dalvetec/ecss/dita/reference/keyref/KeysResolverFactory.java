package ro.dalvetec.ecss.dita.reference.keyref;

import java.util.LinkedHashMap;

/**
 * Creates the resolver of the key references of the author page.
 */
public class KeysResolverFactory {
  /**
   * @return A resolver that looks the key of a reference (the part before a <code>/</code>) up in
   * the key space.
   */
  public static KeysResolver createResolver() {
    return new KeysResolver() {
      /**
       * @see KeysResolver#resolve(String, LinkedHashMap)
       */
      @Override
      public KeyInfo resolve(String keyref, LinkedHashMap<String, KeyInfo> keys) {
        int slash = keyref.indexOf('/');
        return keys.get(slash < 0 ? keyref : keyref.substring(0, slash));
      }
    };
  }
}
