package ro.dalvetec.ui.application;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * Shows messages to the user in modal dialogs.
 */
public class MessageDialogs {

  /**
   * Shows a message over the active window.
   *
   * @param message The message.
   * @param title The title of the dialog.
   * @param messageType The type, one of the <code>JOptionPane</code> message types.
   */
  public static void showMessage(String message, String title, int messageType) {
    JOptionPane.showMessageDialog(
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
        message, title, messageType);
  }
}
