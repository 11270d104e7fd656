package ro.dalvetec.ui.application;

import javax.swing.JComboBox;

/**
 * A combo box offering the constants of an enumeration.
 */
public class EnumComboBoxModel extends JComboBox {

  /**
   * @param values The constants offered, in order.
   */
  public EnumComboBoxModel(Enum<?>[] values) {
    super(values);
  }
}
