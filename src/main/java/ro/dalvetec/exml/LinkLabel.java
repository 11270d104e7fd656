package ro.dalvetec.exml;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label that looks like a hyperlink; a click activates it.
 */
public abstract class LinkLabel extends JLabel {

  /**
   * @param text The text of the link.
   */
  public LinkLabel(String text) {
    super("<html><u>" + text + "</u></html>");
    setForeground(java.awt.Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        linkActivated();
      }
    });
  }

  /**
   * Called when the link is clicked.
   */
  protected abstract void linkActivated();
}
