package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * Gives the text, colors and font of each cell of a {@link StyledTreeViewer}. The cells of the
 * painted columns may be decorated further by {@link #paint(Event, Object)}, called after the
 * cell is drawn.
 */
public abstract class StyledTreeLabelProvider extends OwnerDrawLabelProvider {
  /**
   * The columns that subclasses paint over.
   */
  private final int[] paintedColumns;
  /**
   * The viewer, set when the provider is given to it.
   */
  StyledTreeViewer viewer;

  /**
   * @param paintedColumns The columns that subclasses paint over.
   * @param markers The token markers of the painted columns; no caller paints tokens, so they are
   * not kept.
   */
  public StyledTreeLabelProvider(int[] paintedColumns, TokenMarker[] markers) {
    this.paintedColumns = paintedColumns;
  }

  /**
   * @param element The element of a row.
   * @param column The column index.
   * @return The text of the cell.
   */
  public abstract String getText(Object element, int column);

  /**
   * @param element The element of a row.
   * @param column The column index.
   * @return The foreground of the cell, null for the tree's.
   */
  public Color getForeground(Object element, int column) {
    return null;
  }

  /**
   * @param element The element of a row.
   * @param column The column index.
   * @return The background of the cell, null for the tree's.
   */
  public Color getBackground(Object element, int column) {
    return null;
  }

  /**
   * @param element The element of a row.
   * @param column The column index.
   * @return The font of the cell, null for the tree's.
   */
  public Font getFont(Object element, int column) {
    return null;
  }

  /**
   * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
   */
  @Override
  public void update(ViewerCell cell) {
    Object element = cell.getElement();
    int column = cell.getColumnIndex();
    cell.setText(getText(element, column));
    cell.setForeground(getForeground(element, column));
    cell.setBackground(getBackground(element, column));
    cell.setFont(getFont(element, column));
    super.update(cell);
  }

  /**
   * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#measure(org.eclipse.swt.widgets.Event, java.lang.Object)
   */
  @Override
  protected void measure(Event event, Object element) {
    // The tree measures the text it draws.
  }

  /**
   * The cell text is drawn by the tree, but an owner drawn tree ignores the cell's foreground: the
   * text of a cell that has one is drawn here (see {@link #erase(Event, Object)}). Subclasses draw
   * over it.
   *
   * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#paint(org.eclipse.swt.widgets.Event, java.lang.Object)
   */
  @Override
  protected void paint(Event event, Object element) {
    if ((event.detail & SWT.FOREGROUND) == 0) {
      TreeItem item = (TreeItem) event.item;
      String text = item.getText(event.index);
      event.gc.setFont(item.getFont(event.index));
      event.gc.setForeground(item.getForeground(event.index));
      int y = event.y + Math.max(0, (event.height - event.gc.textExtent(text).y) / 2);
      event.gc.drawText(text, event.x, y, true);
    }
  }

  /**
   * @see org.eclipse.jface.viewers.OwnerDrawLabelProvider#erase(org.eclipse.swt.widgets.Event, java.lang.Object)
   */
  @Override
  protected void erase(Event event, Object element) {
    // The tree draws the selection itself, and the text but for a cell with a foreground.
    if (getForeground(element, event.index) != null) {
      event.detail &= ~SWT.FOREGROUND;
    }
  }

  /**
   * @param event A paint event of the tree.
   * @param element The element of the painted row.
   * @return The cell being painted, or null when its column is not a painted one.
   */
  protected ViewerCell getCell(Event event, Object element) {
    boolean painted = false;
    for (int column : paintedColumns) {
      painted |= column == event.index;
    }
    if (!painted || viewer == null) {
      return null;
    }
    Rectangle bounds = ((TreeItem) event.item).getBounds(event.index);
    return viewer.getCell(new Point(bounds.x + 1, bounds.y + 1));
  }
}
