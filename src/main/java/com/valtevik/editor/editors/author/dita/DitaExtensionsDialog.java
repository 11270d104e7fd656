/*
 * A reference-insert dialog for a given reference type. Its constructors hand their arguments to
 * the shared DITA dialog base class, filling two base parameters with fixed values, and it reports
 * its own help page identifier.
 */
package com.valtevik.editor.editors.author.dita;

import java.net.URL;

import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.reference.ReferenceType;

/**
 * Class for inserting DITA web/topic references on Author.
 */
public class DitaExtensionsDialog extends AbstractDitaDialog{

	@Override
	public String getHelpPageID() {
		// Fixed identifier of the help page tied to this dialog.
		return "author-dita-extensions";
	}

	public DitaExtensionsDialog(ReferenceType externalExtensionType, 
	    Shell parentShell, boolean modal, URL selectedURL, ReferenceInsertListener listener) {
		// Convenience form that passes false for forceHref.
		this(externalExtensionType, parentShell, modal, selectedURL, listener, false);
	}

	public DitaExtensionsDialog(ReferenceType externalExtensionType, 
	    Shell parentShell, boolean modal, URL selectedURL,
			ReferenceInsertListener listener, boolean forceHref) {
		// Passes the caller's arguments through in order, with a fixed false after the shell and a
		// fixed null before the URL.
		super(
			externalExtensionType, 
			parentShell, 
			false,
			modal, 
			null, 
			selectedURL, 
			listener, 
			forceHref);
	}
}
