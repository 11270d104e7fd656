package com.valtevik.editor.editors.author.dita;

import java.net.URL;

import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.reference.ExternalReferenceTab;
import ro.dalvetec.ecss.dita.reference.ReferenceType;

/**
 * Lets the user choose a file and an element of it, and inserts a reference to them.
 */
public class InsertReferenceDialog extends AbstractDitaDialog {

  /**
   * Constructor.
   *
   * @param type The kind of reference.
   * @param parentShell The parent shell.
   * @param modal <code>true</code> to block the other windows while it is open.
   * @param webExtTab The web extension, whose addresses the URL field proposes; may be null.
   * @param selectedURL The URL shown first, may be null.
   * @param listener Inserts the reference.
   */
  public InsertReferenceDialog(ReferenceType type, Shell parentShell, boolean modal, ExternalReferenceTab webExtTab,
      URL selectedURL, ReferenceInsertListener listener) {
    this(type, parentShell, modal, webExtTab, selectedURL, listener, false);
  }

  /**
   * Constructor.
   *
   * @param type The kind of reference.
   * @param parentShell The parent shell.
   * @param modal <code>true</code> to block the other windows while it is open.
   * @param webExtTab The web extension, whose addresses the URL field proposes; may be null.
   * @param selectedURL The URL shown first, may be null.
   * @param listener Inserts the reference.
   * @param forceHref <code>true</code> when the reference goes in <code>href</code> whatever its
   *        kind.
   */
  public InsertReferenceDialog(ReferenceType type, Shell parentShell, boolean modal, ExternalReferenceTab webExtTab,
      URL selectedURL, ReferenceInsertListener listener, boolean forceHref) {
    super(type, parentShell, true, modal, webExtTab, selectedURL, listener, forceHref);
  }
}
