package ro.dalvetec.ui;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Tells which kind of look and feel the user interface has.
 */
public class LookAndFeelDetector {
  /**
   * @return <code>true</code> when the current look and feel is not the system's own.
   */
  public static boolean isNonNativeLookAndFeel() {
    LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
    return lookAndFeel == null
        || !lookAndFeel.getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
  }
}
