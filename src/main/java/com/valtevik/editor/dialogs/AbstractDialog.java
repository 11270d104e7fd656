package com.valtevik.editor.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the plug-in's dialogs.
 */
public abstract class AbstractDialog extends Dialog {
  /**
   * <code>true</code> when the user may resize the dialog.
   */
  private final boolean resizable;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param resizable <code>true</code> when the user may resize the dialog.
   * @param modal <code>true</code> to block the other windows while it is open.
   */
  protected AbstractDialog(Shell parentShell, boolean resizable, boolean modal) {
    super(parentShell);
    this.resizable = resizable;
    if (!modal) {
      setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS);
    }
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#isResizable()
   */
  @Override
  protected boolean isResizable() {
    return resizable;
  }

  /**
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    String titleKey = getDialogTitleKey();
    if (titleKey != null) {
      newShell.setText(Translator.translate(titleKey));
    }
  }

  /**
   * @return The key of the dialog's title, or null when the dialog sets its title itself.
   */
  protected String getDialogTitleKey() {
    return null;
  }

  /**
   * @return The id of the help page that describes the dialog, or null when there is none.
   */
  public String getHelpPageID() {
    return null;
  }
}
