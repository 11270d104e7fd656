/*
 * Lets the user edit two stored XPath file-filter options: the file name patterns, and whether
 * only known XML files are included. createDialogArea loads both values from the shared Options
 * into fields and widgets, and listeners copy every edit back into the fields. applyChanges opens
 * the dialog and writes the fields back to Options only when it returns OK, so any other close
 * leaves the stored options as they were.
 */
package com.valtevik.editor.view;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.exml.options.Options;

/**
 * Dialog window for XPath file filter options
 */
public class XPathFileFilterDialog extends AbstractDialog{

  /**
   * "Include only known XML files" check box
   */
  private Button includeXmlFilesCheckBox;
  
  /**
   * Text field for file filter patters
   */
  private Text patternsText;
  
  /**
   * Mirrors the pattern text field; it is held in a field so applyChanges can still read it after
   * the dialog and its widgets have closed.
   */
  private String filterPatterns;

  /**
   * Mirrors the check box selection, for the same reason.
   */
  private boolean onlyXmlFiles;
  
  public XPathFileFilterDialog(final Shell parentShell) {
    super(parentShell, false, true);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Translator.translate("Xpath_file_filter"));
  }
  
  /* (non-Javadoc)
   * @see com.valtevik.editor.dialogs.AbstractDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // One column, so label, text field, hint and check box stack vertically.
    area.setLayout(new GridLayout(1, false));
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    layoutData.horizontalIndent = 5;
    layoutData.verticalIndent = 5;
    area.setLayoutData(layoutData);
    
    Label patternsLabel = WidgetFactory.createLabel(area, Translator.translate("Execute_xpath_on_files_match") + ":");
    patternsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
    
    // The text field where the user you will write the pattern for the filter.
    patternsText = WidgetFactory.createText(area);
    GridData patternsLayout = new GridData(GridData.FILL, SWT.NONE, true,
        false);
    patternsText.setLayoutData(patternsLayout);

    patternsText.setToolTipText(Translator.translate("Pattern_file_filter_tooltip"));

    Label hint = WidgetFactory.createLabel(area, Translator
        .translate("Pattern_file_filter_tooltip"));
    GridData labelLayout = new GridData(SWT.LEFT, SWT.NONE, true,
        false);
    labelLayout.horizontalSpan = 2;
    hint.setLayoutData(labelLayout);

    includeXmlFilesCheckBox = WidgetFactory.createCheckBox(area,
      Translator.translate("Include_only_known_XML_files"));
    labelLayout = new GridData(SWT.LEFT, SWT.NONE, true, false);
    labelLayout.verticalIndent = 8;
    includeXmlFilesCheckBox.setLayoutData(labelLayout);

    SelectionAdapter selectionAdapter = new SelectionAdapter() {
      /** (non-Javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Updated on each selection, so the field follows the check box.
        onlyXmlFiles = includeXmlFilesCheckBox.getSelection();
      }};
      
    includeXmlFilesCheckBox.addSelectionListener(selectionAdapter);
    
    // Add listener for when text is written
    patternsText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        filterPatterns = patternsText.getText();
      }
    });
    
    // Setup fields
    onlyXmlFiles = Options.getInstance().getBooleanProperty("xpath.inclued.only.xml.files");
    // The listeners are added before the stored values are set, so setText fires the modify
    // listener, which copies the same value again.
    includeXmlFilesCheckBox.setSelection(onlyXmlFiles);
    // Same keys as those written by applyChanges; changing one without the other would read and
    // write different settings.
    filterPatterns = Options.getInstance().getStringProperty("xpath.file.filter.patterns");
    patternsText.setText(filterPatterns);
    
    return area;
  }
 
  public void applyChanges(){
    // Only an OK return stores the two values; any other return code discards the edits.
    if(open() == Window.OK){
      Options options = Options.getInstance();
      options.setBooleanProperty("xpath.inclued.only.xml.files", onlyXmlFiles);
      options.setStringProperty("xpath.file.filter.patterns", filterPatterns);
    }
  }

  @Override
  protected String getDialogTitleKey() {
    // Same translation key as the one used for the shell title.
    return "Xpath_file_filter";
  }
}
