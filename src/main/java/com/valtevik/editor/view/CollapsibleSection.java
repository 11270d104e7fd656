/*
 * Builds a palette section made of a title label, a wrapping row of item controls, and a footer
 * label that takes the title's place when collapsed. Clicking either label toggles the content's
 * visibility, swaps the collapse and expand images and resizes the parent. setCollapsed chooses
 * which of header and footer takes part in the layout, and setFooterHeightHint sizes the footer to
 * span the items. A dispose listener releases the colors and images created here.
 */
package com.valtevik.editor.view;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.Icons;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.ui.theme.ColorTheme;
import ro.dalvetec.xsd.pagexsd.palette.PaletteItem;
import ro.dalvetec.xsd.ui.diagram.DiagramEditorPage;

/**
 * Collapsible section: title, collapse/expand button, children.
 */
public class CollapsibleSection  extends Composite {

  /**
   * Gradient end colors for the labels when the theme does not paint them itself; each section
   * owns its pair and disposes it.
   */
  private Color gradientDarkColor = new Color(Display.getDefault(), 207, 227, 248);
  private Color gradientLightColor = new Color(Display.getDefault(), 230, 241, 251);

  /**
   * Shown while the section is expanded.
   */
  private Image collapseImage;
  
  /**
   * Shown while the section is collapsed.
   */
  private Image expandImage;

  /**
   * Displays the section's title
   */
  private CLabel headerLabel;
  
  /**
   * Displayed for collapsed sections
   */
  private CLabel footerLabel;
  /**
   * 
   * @param parent
   * @param title
   * @param data
   * @param diagram reference used to include elements from diagram
   *   not visible in the outline. 
   */
  public CollapsibleSection(final Composite parent, final String title, final List<PaletteItem> data, final DiagramEditorPage diagram) {
    super(parent, SWT.NONE);
    // Two columns: the header spans both, while footer and content share the second row side by
    // side.
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    this.setLayout(layout);
    
    this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    
    // createImage allocates a new pair of images for each section, which is why each instance
    // disposes its own.
    collapseImage = Icons.COLLAPSE.createImage();
    expandImage = Icons.EXPAND.createImage();
    
    this.headerLabel = new CLabel(this, SWT.LEFT);
    headerLabel.setText(title);
    GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutData.horizontalSpan = 2;
    headerLabel.setLayoutData(layoutData);
    headerLabel.setImage(collapseImage);
    headerLabel.setToolTipText(title);
    
    // One listener is shared by header and footer; it draws the title string rather than the
    // label's text, so the footer also shows the title though no text is set on it.
    PaintListener paintListener = new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        CLabel l = (CLabel) e.widget;
        // Compute text
        TextLayout layout = new TextLayout(e.display);
        layout.setText(title);
        
        // Draw background
        e.gc.fillRectangle(e.x, e.y, e.width, e.height);
        // The border is two pixels shorter than the paint area, which leaves a gap below the
        // frame.
        e.gc.setForeground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBorderColor()));
        e.gc.drawRectangle(e.x, e.y, e.width, e.height - 2);
        
        // Draw text
        layout.setStyle(new TextStyle(l.getFont(), ColorUtil.toSWTColor(ColorTheme.getInstance().getTextForeground()),
            ColorUtil.toSWTColor(ColorTheme.getInstance().getTextBackground())), 0, title.length());
        
        // y is a 3-pixel top inset; the text starts at x + 15 (12 for the image column plus the
        // same 3), leaving room for the image drawn at x.
        int y = 3;
        layout.draw(e.gc, e.x + 12 + y, e.y + y);
        // TextLayout holds native resources, so a new one is created and disposed on every paint.
        layout.dispose();

        // Draw image
        e.gc.drawImage(l.getImage(), e.x, e.y + y);
      }
    };
    
    
    // Either the theme paints the header, or the label gets a vertical gradient from the light
    // color at the top to the dark color at the bottom.
    if (ColorTheme.getInstance().useCustomPainting()) {
      headerLabel.addPaintListener(paintListener);
    } else {
      headerLabel.setBackground(new Color[] {gradientLightColor, gradientDarkColor},
          new int[] {100}, true);
    }
    this.footerLabel = new CLabel(this, SWT.LEFT);
    // The footer grabs vertical space so it can stretch beside the content column.
    footerLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true));
    if (ColorTheme.getInstance().useCustomPainting()) {
      footerLabel.addPaintListener(paintListener);
    } else {
      footerLabel.setBackground(new Color[] {gradientLightColor, gradientDarkColor},
          new int[] {100}, true);
    }
    footerLabel.setImage(collapseImage);
    footerLabel.setToolTipText(title);
    
    final Composite contentComposite = new Composite(this, SWT.NONE);
    contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    contentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    RowLayout contentLayout = new RowLayout(SWT.HORIZONTAL);
    contentLayout.marginHeight = 0;
    contentLayout.marginWidth = 0;
    contentLayout.spacing = 0;
    contentLayout.wrap = true;
    contentComposite.setLayout(contentLayout);

    // The scan stops at the first item with an icon; noIcons stays true only when no item has one,
    // and the result is passed to every ItemControl.
    boolean noIcons = true;
    for (Iterator<PaletteItem> it = data.iterator(); it.hasNext()
        && noIcons;) {
      PaletteItem item = it.next();
      if (item.getIcon() != null) {
        noIcons = false;
      }
    }
    for (Iterator<PaletteItem> it = data.iterator(); it.hasNext();) {
      final PaletteItem item = it.next();
      // The instance is not kept; contentComposite is passed as its parent.
      new ItemControl(contentComposite, item, diagram, noIcons);
    }
    
    MouseAdapter mouseAdapter = new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        // Toggles the content; the exclude flag stops the hidden composite from taking grid space,
        // and then the parent is resized to its new preferred size and its own parent is laid out
        // again.
        boolean visible = !contentComposite.getVisible();
        contentComposite.setVisible(visible);
        headerLabel.setImage(visible ? collapseImage : expandImage);
        footerLabel.setImage(visible ? collapseImage : expandImage);
        
        GridData layoutData = (GridData) contentComposite.getLayoutData();
        layoutData.exclude = !visible;
        contentComposite.setLayoutData(layoutData);
        parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        parent.getParent().layout(true, true);
      }
    };
    
    headerLabel.addMouseListener(mouseAdapter);
    footerLabel.addMouseListener(mouseAdapter);
    
    MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
      @Override
      public void mouseEnter(MouseEvent e) {
        // The hand cursor is set on both labels together, marking either one as clickable.
        headerLabel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        footerLabel.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      }
    };
    headerLabel.addMouseTrackListener(mouseTrackAdapter);
    footerLabel.addMouseTrackListener(mouseTrackAdapter);
    
    setCollapsed(false);
    
    // Registers the whole section as a move drop target for local selection transfers.
    new DropTarget(this, DND.DROP_MOVE).setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer()});

    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        // Releases the colors and images this instance created, also when the section is
        // disposed with its parent.
        gradientDarkColor.dispose();
        gradientLightColor.dispose();
        collapseImage.dispose();
        expandImage.dispose();
      }
    });
  }
    
  
  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.swt.widgets.Widget#checkSubclass()
   */
  protected void checkSubclass() {
    // allow subclassing
  }
  
  /**
   * Set to non-collapsed or to collapsed mode
   * @param collapsed
   */
  public void setCollapsed(boolean collapsed) {
    // Header and footer are kept mutually exclusive: the shown one stays in the layout, and the
    // other is hidden and excluded. The layout data is set again after its exclude flag changes.
    headerLabel.setVisible(!collapsed);
    GridData gd = (GridData) headerLabel.getLayoutData();
    gd.exclude = collapsed;
    headerLabel.setLayoutData(gd);
    
    footerLabel.setVisible(collapsed);
    gd = (GridData) footerLabel.getLayoutData();
    gd.exclude = !collapsed;
    footerLabel.setLayoutData(gd);
  }
  
  /**
   * Sets the height of the footer label (shown when collapsed), so that
   * it will be drawn around the items in the composite.
   * @param heightHint 
   */
  public void setFooterHeightHint(int heightHint) {
    // Example: a hint of 120 makes the footer 120 pixels tall at its preferred width, and then the
    // whole subtree is laid out again.
    GridData gd = (GridData) footerLabel.getLayoutData();
    gd.heightHint = heightHint;
    footerLabel.setLayoutData(gd);
    footerLabel.setSize(footerLabel.computeSize(SWT.DEFAULT, heightHint));
    layout(true, true);
  }
}
