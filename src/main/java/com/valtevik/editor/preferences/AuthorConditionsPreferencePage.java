/*
 * Builds the profiling preference page: a table of profiling conditions above a table of condition
 * sets, plus a button that imports from one or more chosen files into both tables.
 * initializeValues fills the two tables from stored option arrays, and saveValues writes their
 * current contents back under the same two keys. The tables are linked to each other once both
 * exist. The page registers with the ProfilingEventHub singleton when its contents are built and
 * unregisters in dispose. createPageContents must run before initializeValues or saveValues, since
 * those two use the tables it creates.
 */
package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.preferences.profiling.ConditionSetsTable;
import com.valtevik.editor.preferences.profiling.ConditionsImporter;
import com.valtevik.editor.preferences.profiling.ConditionsTable;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.exml.MessagePresenter;
import ro.dalvetec.exml.options.profiling.ConditionSetsImporter;
import ro.dalvetec.options.PersistentObject;

/**
 * Author preference page for profiling attributes.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class AuthorConditionsPreferencePage extends DefaultPreferencePage {
  
  /**
   * The table with profiling conditions.
   */
  ConditionsTable conditionsTable;
  
  /**
   * The table with profiling condition sets.
   */
  private ConditionSetsTable conditionSetsTable;

  /**
   * Create contents of the preference page.
   * 
   * @param parent
   *          The parent composite.
   * @return The control for the preference page. 
   */
  @Override
  protected Control createPageContents(Composite parent) {
    // Registration is the first step of building the page, and dispose calls the matching
    // unregister before the superclass disposal runs.
    ProfilingEventHub.getInstance().register(this);
    
    Composite main = new Composite(parent, SWT.NONE);
    GridLayout mainGridLayout = new GridLayout(1, false);
    mainGridLayout.marginHeight = 0;
    mainGridLayout.marginWidth = 0;
    main.setLayout(mainGridLayout);
    
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    main.setLayoutData(layoutData);
    
    Composite firstRow = WidgetFactory.createGridComposite(main, 2, 0, 0);
    firstRow.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    String infoText = MessageFormat.format(translator.getTranslation(
        "Author_profiling_import_attributes_and_condition_sets_from_ditaval_label"
        ), new Object[] {translator.getTranslation("Import_from_ditaval")});
    Label ditavalFileHint = WidgetFactory.createWrappingLabel(firstRow, 405, SWT.DEFAULT);
    ditavalFileHint.setText(infoText);
    
    /* Import profiling conditions from a .ditaval file button. */
    Button importButton = new Button(firstRow, SWT.NONE);
    importButton.setText(translator.getTranslation("Import_from_ditaval") + "...");
    GridData gridData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
    gridData.horizontalIndent = 7;
    importButton.setLayoutData(gridData);
    importButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Shell shell = getShell();
        // SWT.MULTI lets several files be picked at once, but open() returns only the first
        // selected path, so the full list is rebuilt below from getFileNames and getFilterPath.
        FileDialog fileDialog = new FileDialog(shell, SWT.MULTI | SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] {"*.ditaval", "*"});
        String path = fileDialog.open();
        
        // A null path means the dialog was cancelled, so nothing is imported and no message is
        // shown.
        if (path != null) {          
          String[] fileNames = fileDialog.getFileNames();
          File[] files = new File[fileNames.length];
          String filterPath = fileDialog.getFilterPath();
          for (int i = 0; i < fileNames.length; i++) {
            // Each selected name is relative to the dialog's filter path, the chosen directory;
            // for example, filter path /docs with names a.ditaval and b.ditaval gives
            // /docs/a.ditaval and /docs/b.ditaval.
            files[i] = new File(filterPath, fileNames[i]);
          }
          
          ConditionsImporter ditavalImporter = new ConditionsImporter();
          // The importer gets the conditions now in the table along with the files and returns the
          // resulting array. A null result counts as nothing imported, and it also skips the
          // condition-set import and the info message.
          ProfileConditionInfoPO[] importProfileConditions = ditavalImporter.importConditions(
              conditionsTable.getConditions(), files);
          boolean wereImported = importProfileConditions != null;
          if (wereImported) {
            conditionsTable.setConditions(importProfileConditions);
            conditionsTable.redraw();
            
            // Import condition sets
            ProfileConditionsSetInfoPO[] importedConditionSets = ConditionSetsImporter.importConditionSets(files,
                (ProfileConditionsSetInfoPO[]) conditionSetsTable.getTableEntries(), false);
            // Condition sets are imported only after the conditions table has been updated. The
            // table's current entries go to the importer, and its result is added through
            // addConditionSets rather than replacing the table's contents.
            conditionSetsTable.addConditionSets(importedConditionSets);
            
            MessagePresenter.getInstance().showInfoMessage(
                translator.getTranslation("Import_profiling_atts_finished")
                );
          }
        }
      }
    });
    
    WidgetFactory.createSectionLabel(main, translator.getTranslation("Profiling_Attributes"));
    
    // The table with conditions
    conditionsTable = new ConditionsTable(main);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = 150;
    conditionsTable.setLayoutData(data);

    // The table with condition sets
    WidgetFactory.createSectionLabel(main, translator.getTranslation("Profiling_Condition_Sets"));
    Label label = WidgetFactory.createWrappingLabel(main, 470, SWT.DEFAULT);
    label.setText(translator.getTranslation("Profiling_condition_sets_info"));
    conditionSetsTable = new ConditionSetsTable(main);
    // The tables are linked in both directions: the sets table gets the conditions table right
    // after it is created, and the conditions table gets the sets table once both exist.
    conditionSetsTable.setConditionsTable(conditionsTable);
    data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = 150;
    conditionSetsTable.setLayoutData(data);
    conditionsTable.setConditionSetsTable(conditionSetsTable);
    
    
    // The option pane is registered under the same key that getOptionPaneKey returns.
    registerOptionPane(options, "profiling.conditions");
    return main;
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    // The stored arrays are read as ProfileConditionInfoPO and ProfileConditionsSetInfoPO objects,
    // and each one replaces whatever its table showed before.
    PersistentObject[] conditionsPO = options.getObjectArrayProperty(
        "profiling.conditions.list", 
        ProfileConditionInfoPO.class);
    conditionsTable.setConditions(conditionsPO);
    PersistentObject[] conditionSets = options.getObjectArrayProperty(
        "profiling.conditions.set.list", 
        ProfileConditionsSetInfoPO.class);
    conditionSetsTable.setConditionSets(conditionSets);
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() throws Throwable {
    // Each table's current contents overwrite the stored array under the same key that
    // initializeValues reads, so edits made in the tables, imports included, are kept only when
    // the page saves.
    ProfileConditionInfoPO[] conditions = conditionsTable.getConditions();
    options.setObjectArrayProperty("profiling.conditions.list", conditions);
    
    ProfileConditionsSetInfoPO[] conditionSets = conditionSetsTable.getConditionSets();
    options.setObjectArrayProperty("profiling.conditions.set.list", conditionSets);
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "profiling-conditional-text";
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "profiling.conditions";
  }
  
  /**
   * @see org.eclipse.jface.preference.PreferencePage#dispose()
   */
  @Override
  public void dispose() {
    ProfilingEventHub.getInstance().unregister();
    super.dispose();
  }
}
