package ro.dalvetec.ui;

import java.awt.KeyboardFocusManager;

import javax.swing.JFileChooser;

/**
 * The application's file chooser, opened over the active window.
 */
public class FileChooser extends JFileChooser {

  /**
   * Shows the open dialog over the active window.
   *
   * @return One of the <code>JFileChooser</code> options, {@link #APPROVE_OPTION} when a file was
   * chosen.
   */
  public int showOpenDialog() {
    return showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
  }
}
