package ro.dalvetec.ecss.dita.reference.keyref;

import java.net.URL;

/**
 * A key definition of a map: the key, the target its <code>href</code> names and the map that
 * defines it.
 */
public class KeyInfo {
  /**
   * The key.
   */
  private final String key;
  /**
   * The target, resolved against the defining map; null for a key with no <code>href</code>.
   */
  private final URL target;
  /**
   * The map that defines the key.
   */
  private final URL definitionLocation;

  /**
   * Constructor.
   *
   * @param key The key.
   * @param target The target, resolved against the defining map; null when there is none.
   * @param definitionLocation The map that defines the key.
   */
  public KeyInfo(String key, URL target, URL definitionLocation) {
    this.key = key;
    this.target = target;
    this.definitionLocation = definitionLocation;
  }

  /**
   * @return The key.
   */
  public String getKey() {
    return key;
  }

  /**
   * @return The target, null for a key with no <code>href</code>.
   */
  public URL getTarget() {
    return target;
  }

  /**
   * @return The map that defines the key.
   */
  public URL getDefinitionLocation() {
    return definitionLocation;
  }
}
