package ro.dalvetec.ui;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * The text field beside a Browse button, holding a path or a URL.
 */
public class BrowseTextField extends JTextField {

  /**
   * Sets the width the field asks for, keeping its height.
   *
   * @param width The preferred width.
   */
  public void setDefaultWidth(int width) {
    setPreferredSize(new Dimension(width, super.getPreferredSize().height));
  }
}
