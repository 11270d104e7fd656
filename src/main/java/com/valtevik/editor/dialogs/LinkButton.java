package com.valtevik.editor.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A text shown as a hyperlink that does something when clicked.
 */
public abstract class LinkButton extends Composite {
  /**
   * @param parent The parent.
   * @param text The text of the link.
   */
  public LinkButton(Composite parent, String text) {
    super(parent, SWT.NONE);
    setLayout(new FillLayout());
    Link link = new Link(this, SWT.NONE);
    link.setText("<a>" + text.replace("&", "&&") + "</a>");
    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        onActivate();
      }
    });
  }

  /**
   * Called when the link is clicked.
   */
  protected abstract void onActivate();
}
