package com.valtevik.editor.editors.ditamap.actions;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user choose the resource a key is defined for: a file or a web address.
 */
public class KeysResourceChooser extends AbstractDialog {
  /**
   * The URL field.
   */
  private Text urlText;
  /**
   * The URL chosen with OK.
   */
  private URL chosen;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   */
  private KeysResourceChooser(Shell parentShell) {
    super(parentShell, true, true);
  }

  /**
   * Opens the chooser and waits for it to close.
   *
   * @param parentShell The parent shell.
   * @return The chosen resource, null when the chooser was cancelled.
   */
  public static URL chooseResource(Shell parentShell) {
    KeysResourceChooser chooser = new KeysResourceChooser(parentShell);
    return chooser.open() == OK ? chooser.chosen : null;
  }

  /**
   * @see com.valtevik.editor.dialogs.AbstractDialog#getDialogTitleKey()
   */
  @Override
  protected String getDialogTitleKey() {
    return "Choose_resource";
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = WidgetFactory.createComposite((Composite) super.createDialogArea(parent), 3, 0);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    WidgetFactory.createLabel(area, Translator.translate("Url") + ":");
    urlText = WidgetFactory.createText(area);
    ((GridData) urlText.getLayoutData()).widthHint = 400;
    Button browse = new Button(area, SWT.PUSH);
    browse.setText(Translator.translate("Browse"));
    browse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String path = new FileDialog(getShell(), SWT.OPEN).open();
        if (path != null) {
          urlText.setText(new File(path).toURI().toString());
        }
      }
    });
    urlText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        urlChanged();
      }
    });
    return area;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    urlChanged();
  }

  /**
   * Reads the URL of the field; OK is enabled only for a URL.
   */
  private void urlChanged() {
    try {
      chosen = new URL(urlText.getText().trim());
    } catch (MalformedURLException e) {
      chosen = null;
    }
    if (getButton(IDialogConstants.OK_ID) != null) {
      getButton(IDialogConstants.OK_ID).setEnabled(chosen != null);
    }
  }
}
