package ro.dalvetec.ui.application;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list renderer that hands every cell to another renderer, so that subclasses can change the
 * value shown and keep the look of the renderer they wrap.
 */
public class RendererDelegate implements ListCellRenderer {
  /**
   * The wrapped renderer.
   */
  private final ListCellRenderer delegate;

  /**
   * @param delegate The wrapped renderer.
   */
  public RendererDelegate(ListCellRenderer delegate) {
    this.delegate = delegate;
  }

  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    return delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }
}
