package ro.dalvetec.ecss.dita.keys;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector.CollectedKeys;
import ro.dalvetec.ecss.dita.reference.keyref.KeysResolver;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;

/**
 * The key space the key references of the author page resolve against. A subclass says where
 * the keys come from ({@link #computeKeys(URL)}) and which map sets them.
 */
public abstract class AbstractKeysContext {
  /**
   * The key space when no map gives one: no keys.
   */
  protected static final CollectedKeys DEFAULT_KEYS =
      new CollectedKeys(new LinkedHashMap<String, KeyInfo>(), new LinkedHashSet<EnumerationDefInfo>());
  /**
   * Gives the keys in place of a map, null when the keys come from a map. Set, with
   * {@link #rootMapOwner}, by a key context whose keys come from a plug-in.
   */
  protected KeysProvider keysProvider;
  /**
   * Who set the keys provider, shown to the user.
   */
  protected String rootMapOwner;
  /**
   * The keys gathered from the chosen root map, null when they must be gathered again.
   */
  protected CollectedKeys cachedKeys;
  /**
   * <code>true</code> while the keys are being gathered.
   */
  protected boolean loadingKeys;
  /**
   * Resolves the key references, null until set.
   */
  private KeysResolver keysResolver;
  /**
   * Told when the key space may have changed.
   */
  private final List<KeysContextListener> listeners = new ArrayList<KeysContextListener>();

  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The key space for the document.
   */
  protected abstract CollectedKeys computeKeys(URL refBaseURL);

  /**
   * @return The map whose keys are used, null when there is none.
   */
  public abstract URL getContextDITAMapURL();

  /**
   * @return The root map, null when there is none.
   */
  public abstract URL getRootMapURL();

  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The keys, by key, in the order of their definition.
   */
  public LinkedHashMap<String, KeyInfo> getKeys(URL refBaseURL) {
    return computeKeys(refBaseURL).getKeys();
  }

  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The enumeration definitions of the subject scheme maps.
   */
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL refBaseURL) {
    return computeKeys(refBaseURL).getEnumerationDefs();
  }

  /**
   * @param keysResolver Resolves the key references.
   */
  public void setKeysResolver(KeysResolver keysResolver) {
    this.keysResolver = keysResolver;
  }

  /**
   * @param keyref A key reference.
   * @param refBaseURL The document holding it.
   * @return The definition of the referenced key, null when the key is not defined or no
   * resolver is set.
   */
  public KeyInfo resolveKeyRef(String keyref, URL refBaseURL) {
    return keysResolver != null ? keysResolver.resolve(keyref, getKeys(refBaseURL)) : null;
  }

  /**
   * @return <code>true</code> when a keys provider, not the chosen or open map, gives the keys.
   */
  public boolean isRootMapForced() {
    return keysProvider != null;
  }

  /**
   * @return Who forced the root map, null when it is not forced.
   */
  public String getRootMapOwner() {
    return keysProvider != null ? rootMapOwner : null;
  }

  /**
   * @param listener Told when the key space may have changed.
   */
  public void addKeysContextListener(KeysContextListener listener) {
    listeners.add(listener);
  }

  /**
   * Tells the listeners that the root map changed.
   */
  protected void keysContextChanged() {
    fireKeysChanged();
  }

  /**
   * Tells the listeners that the profiling conditions changed.
   */
  protected void profilingConditionsChanged() {
    fireKeysChanged();
  }

  /**
   * Tells the listeners the key space may have changed.
   */
  private void fireKeysChanged() {
    for (KeysContextListener listener : new ArrayList<KeysContextListener>(listeners)) {
      listener.keysChanged();
    }
  }
}
