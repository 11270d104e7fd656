package com.valtevik.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Listener;

/**
 * An action of the plug-in. It runs from menus and toolbars and, as an SWT listener whose
 * subclasses handle the events, from the events of any widget.
 */
public abstract class BaseAction extends Action implements Listener {

  /**
   * Constructor.
   *
   * @param text The text.
   * @param tooltipText The tooltip.
   * @param descriptor The image, may be null.
   */
  public BaseAction(String text, String tooltipText, ImageDescriptor descriptor) {
    super(text, descriptor);
    setToolTipText(tooltipText);
  }

  /**
   * @see org.eclipse.jface.action.Action#run()
   */
  @Override
  public void run() {
    runSelectedAction();
  }

  /**
   * Does the work of the action.
   */
  public abstract void runSelectedAction();
}
