// Stand-in for the author page's choice of keys (the author page is a renderer that is not part
// of this build): it carries the keys the dialog's user picked.
package ro.dalvetec.ecss.dita.dialogs.choice;

import java.util.List;

/**
 * The chosen keys.
 */
public class KeysChoice {
  /**
   * The chosen keys, in order.
   */
  private final List<String> keys;

  /**
   * Constructor.
   *
   * @param keys The chosen keys, in order.
   */
  public KeysChoice(List<String> keys) {
    this.keys = keys;
  }

  /**
   * @return The chosen keys, in order.
   */
  public List<String> getKeys() {
    return keys;
  }
}
