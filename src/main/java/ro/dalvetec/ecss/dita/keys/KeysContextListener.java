package ro.dalvetec.ecss.dita.keys;

/**
 * Told when the key space of a key context may have changed, so the key references are resolved
 * again.
 */
public interface KeysContextListener {
  /**
   * The root map or the profiling conditions changed.
   */
  void keysChanged();
}
