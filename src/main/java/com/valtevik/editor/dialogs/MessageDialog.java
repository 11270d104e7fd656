/*
 * Shows a message in a browser or a wrapped label, with an optional checkbox and caller-defined
 * buttons; the id of the pressed button becomes the return code of open, and closing the window
 * returns RETURN_CLOSE. The checkbox state is tracked by a selection listener and read afterwards
 * through isCheckboxSelected.
 */
package com.valtevik.editor.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageDialog extends AbstractDialog {
	
	/**
	 * Return code when the window is closed without a button; it is told apart from button ids
	 * only if no button uses -1.
	 */
	public static final int RETURN_CLOSE = -1;

	
	private String      title;
	private String      message;
	boolean             checkboxSelected = false;
	private final String[] buttonLabels;
	private final int[] buttonIds;
	private final String checkboxLabel;
	/**
	 * Index into buttonLabels of the default button; an index outside the array leaves no button
	 * as default.
	 */
	private final int defaultButtonIndex;
	
	private boolean useBrowser;
	
	public MessageDialog(Shell parent, String title, String message, String[] buttonLabels, int[] buttonIds, String checkboxLabel,
			int defaultButtonIndex, boolean useBrowser
			) {
		super(parent, true, true);
		this.title       = title;
		this.message     = message;
		this.buttonLabels = buttonLabels;
		this.buttonIds   = buttonIds;
		this.checkboxLabel = checkboxLabel;
		this.defaultButtonIndex = defaultButtonIndex;
		this.useBrowser = useBrowser;
	}
	
	protected void configureShell(Shell newShell) {
		newShell.setText(this.title);
		super.configureShell(newShell);
	}

	protected String getTitle() {
		return this.title;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		
		// The browser shows the message as HTML with a 600 by 300 size hint.
		if(useBrowser) {
			// Try to show as browser (taking advantage of enhanced displayed features of the browser widget).
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			Browser browser = BrowserUtil.createBrowser(area, SWT.NONE);
			
			if(browser != null) {
				browser.setText(message);
				gd.widthHint = 600;
				gd.heightHint = 300;
				browser.setLayoutData(gd);
			} else {
				// Not available - fallback to label
				WidgetFactory.showError(parent.getShell(), Translator.translate("Error"), Translator.translate("No_system_browser_available"));
				// Clearing the flag makes the label branch below run after the error has been
				// reported.
				useBrowser = false;
			}
		}
		
		if(! useBrowser) {
			Label msgLabel = new Label(area, SWT.WRAP);
			msgLabel.setText(message);
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, true);
			gd.widthHint = 400;
			gd.verticalIndent = 5;
			msgLabel.setLayoutData(gd);
		}
		
		if(this.checkboxLabel != null) {
			Button checkbox = WidgetFactory.createCheckBox(area, this.checkboxLabel);
			checkbox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Kept in a field so the value stays readable after the dialog and its widgets
					// are disposed.
					checkboxSelected = ((Button)e.widget).getSelection();
				}
			});
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalIndent = 20;
			gd.verticalIndent = 10;
			checkbox.setLayoutData(gd);
			
		}
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Custom buttons are used only when both arrays are present and equally long; otherwise
		// the superclass buttons are created.
		if(this.buttonLabels != null && this.buttonIds != null && this.buttonLabels.length == this.buttonIds.length) {
			GridData gd = new GridData();
			// A single button is aligned right, several are centred, with 20 pixels between them.
			gd.horizontalAlignment  = this.buttonIds.length == 1 ? SWT.RIGHT : SWT.CENTER;
			parent.setLayoutData(gd);
			((GridLayout)parent.getLayout()).horizontalSpacing = 20;
			
			for(int i = 0; i < this.buttonLabels.length; i++) {
				Button button = createButton(parent, this.buttonIds[i], this.buttonLabels[i], i == this.defaultButtonIndex);
				gd = (GridData)button.getLayoutData();
				gd.horizontalAlignment = SWT.LEFT;
			}
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}
	
	public boolean isCheckboxSelected() {
		return this.checkboxSelected;
	}
	
	/**
	 * The pressed button's id, not its index, becomes the return code before closing.
	 */
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}
	
	protected void handleShellCloseEvent() {
		setReturnCode(RETURN_CLOSE);
		close();
	}
	
	public int open() {
		return super.open();
	}

}
