package com.valtevik.editor.view;

import org.eclipse.swt.widgets.Control;

/**
 * Implemented by the controls hosted in a custom controls page.
 */
public interface CustomControl {
	
	/**
	 * Refreshes the controls with the new computed data.
	 */
	public abstract void refresh();

	/**
	 * Get the custom control associated with the object.
	 * @return
	 */
	Control getControl();
}
