package ro.dalvetec.ui.application;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The borders used by the dialogs.
 */
public class UiBorders {

  /**
   * @param title The title.
   * @return A titled etched border.
   */
  public static Border titled(String title) {
    return BorderFactory.createTitledBorder(title);
  }

  /**
   * @param top Top gap.
   * @param left Left gap.
   * @param bottom Bottom gap.
   * @param right Right gap.
   * @return An empty border of the given gaps.
   */
  public static Border empty(int top, int left, int bottom, int right) {
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }

  /**
   * @param outside The outer border.
   * @param inside The inner border.
   * @return The two borders, one inside the other.
   */
  public static Border compound(Border outside, Border inside) {
    return BorderFactory.createCompoundBorder(outside, inside);
  }
}
