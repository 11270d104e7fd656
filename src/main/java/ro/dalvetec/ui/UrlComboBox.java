package ro.dalvetec.ui;

import javax.swing.JComboBox;

/**
 * An editable combo box for a URL, offering the given URLs.
 */
public class UrlComboBox extends JComboBox {

  /**
   * @param urls The URLs offered, <code>null</code> for none.
   */
  public UrlComboBox(String[] urls) {
    if (urls != null) {
      for (String url : urls) {
        addItem(url);
      }
    }
    setEditable(true);
  }

  /**
   * @return The text in the editor, never <code>null</code>.
   */
  public String getValue() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  /**
   * @param value The URL to show in the editor.
   */
  public void setValue(String value) {
    setSelectedItem(value);
    getEditor().setItem(value);
  }
}
