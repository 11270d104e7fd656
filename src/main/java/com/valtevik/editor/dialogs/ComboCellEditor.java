/*
 * Combo box cell editor that makes the inherited protected fireApplyEditorValue public, so outside
 * code can commit the chosen value.
 */
package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class ComboCellEditor extends ComboBoxCellEditor implements ValueApplyingEditor {

	public ComboCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	public void fireApplyEditorValue() {
	  super.fireApplyEditorValue();
	}

}
