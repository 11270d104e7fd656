package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * The preferences page for the XSLT/FO/XQuery options.
 *
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class XSLTFOXQueryPreferencePage extends DefaultPreferencePage {
  /**
   * Keep the transformation temporary files in the temporary directory.
   */
  private Button tempFilesInTempDirButton = null;


  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#createPageContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createPageContents(Composite parent) {
    Composite toReturn = new Composite(parent, SWT.NONE);
    // A single column with zero margins, so the checkbox lines up with the edge of the page.
    GridLayout toReturnLayout = new GridLayout(1, false);
    toReturnLayout.marginHeight = 0;
    toReturnLayout.marginWidth = 0;
    toReturn.setLayout(toReturnLayout);
    toReturn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    tempFilesInTempDirButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Transformation_temp_files_in_temp_directory")
    );
    
    return toReturn;
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    // The same key is written by saveValues, so the checkbox state round-trips through the
    // preferences unchanged.
    tempFilesInTempDirButton .setSelection(options.getBooleanProperty("xslt.temp.files.in.temp.dir"));
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() {
    // Stores the checkbox state under the key that initializeValues reads, so the value shown on the
    // next load is the one saved here.
    options.setBooleanProperty("xslt.temp.files.in.temp.dir", tempFilesInTempDirButton.getSelection());
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-xslt-fo-xquery";
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "key.xslt.fo.xquery.option.pane.group";
  }
}
