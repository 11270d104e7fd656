package com.valtevik.editor.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.xsd.pagexsd.palette.PaletteItem;
import ro.dalvetec.xsd.ui.diagram.DiagramEditorPage;

/**
 * A palette component in a {@link CollapsibleSection}: a double click inserts it in the diagram,
 * and it can be dragged onto the diagram.
 */
public class ItemControl extends CLabel {

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param item The palette component.
   * @param diagram The diagram the component is inserted in.
   * @param noIcons <code>true</code> when no component of the section has an icon, so none keeps
   * room for one.
   */
  public ItemControl(Composite parent, final PaletteItem item, final DiagramEditorPage diagram, boolean noIcons) {
    super(parent, SWT.LEFT);
    setText(item.getName());
    setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    if (!noIcons) {
      final Image image = item.getIcon() != null ? ImageDescriptor.createFromURL(item.getIcon()).createImage()
          : new Image(getDisplay(), 16, 16);
      setImage(image);
      addDisposeListener(new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent e) {
          image.dispose();
        }
      });
    }
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        diagram.insertComponent(item);
      }
    });
    DragSource dragSource = new DragSource(this, DND.DROP_MOVE | DND.DROP_COPY);
    dragSource.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer()});
    dragSource.addDragListener(new DragSourceAdapter() {
      @Override
      public void dragStart(DragSourceEvent event) {
        LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(item));
      }
    });
  }

  /**
   * @see org.eclipse.swt.widgets.Widget#checkSubclass()
   */
  @Override
  protected void checkSubclass() {
    // Allow subclassing.
  }
}
