package com.valtevik.editor.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

/**
 * A slider across two columns, with the minimum label under its left end and the maximum label
 * under its right end.
 */
public class SliderPanel extends Composite {
	
	private Slider slider;

	public SliderPanel(Composite parent, int min, int max,
			String minLabelText, String maxLabelText) {
		super(parent, SWT.NONE);
		
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		slider = new Slider(this, SWT.HORIZONTAL);
		// The maximum is set first, so a minimum at or above the default maximum (100) is kept. For
		// an SWT Slider the highest selectable value is the maximum minus the thumb size, so with a
		// thumb of 1 the maximum is raised by 1 to make max itself selectable.
		slider.setMaximum(max + 1);
		slider.setMinimum(min);
		slider.setThumb(1);
		
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		slider.setLayoutData(gd);
		
		WidgetFactory.createLabel(this, minLabelText);
		Label maxLabel = WidgetFactory.createLabel(this, maxLabelText);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false );
		gd.horizontalAlignment = SWT.RIGHT;
		// Right alignment puts the maximum label under the slider's right end.
		maxLabel.setLayoutData(gd);
	}

	public void setValue(int value) {
		this.slider.setSelection(value);
	}

	public int getValue() {
		return this.slider.getSelection();
	}
}
