package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.ListContentProvider;
import com.valtevik.editor.dialogs.TextLabelProvider;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.xml.ConfigFileChooser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * The preferences page for XSLT/Saxon8 options.
 *
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class XSLSaxon8OptionsPage extends DefaultPreferencePage {
  /**
   * Version warnings option.
   */
  private Button versionWarningsButton = null;
  /**
   * Allow calls on extension functions option.
   */
  private Button allowExtensionCallsButton = null;
  /**
   * Register Saxon CE extensions
   */
  private Button registerCeExtensionsButton = null;
  /**
   * On option for DTD based validation
   */
  private static final int DTD_ON = 0;
  
  /**
   * Off option for DTD based validation
   */
  private static final int DTD_OFF = 1;
  
  /**
   * Recover option for DTD based validation
   */
  private static final int DTD_RECOVER = 2;
  
  /**
   * Contains the strip whitespace options.
   */
  private ComboViewer stripWsCombo;
  
  /**
   * Strip all
   */
  private static final int STRIP_ALL = 0;
  
  /**
   * Strip ignorable
   */
  private static final int STRIP_IGNORABLE = 1;
  
  /**
   * Strip none
   */
  private static final int STRIP_NONE = 2;
  
  /**
   * Contains the recover policy options.
   */
  private ComboViewer recoverPolicyCombo;
  
  /**
   * Contains the DTD based validation options.
   */
  private ComboViewer dtdValidationCombo;
  
  /**
   * The optimization level spinner.
   */
  private Spinner optimizationLevelSpinner;
  
  
  /**
   * Contains the schema based validation options.
   */
  private ComboViewer schemaValidationCombo;
  
  
  /**
   * Recover silently for the recover policy.
   */
  private static final int RECOVER_SILENTLY = 0;
  
  /**
   * Recover with warnings for the recover policy.
   */
  private static final int RECOVER_WITH_WARNINGS = 1;
  
  /**
   * Do not recover for the recover policy.
   */
  private static final int DO_NOT_RECOVER = 2;

  /**
   * Display line numbers in stylesheet
   */
  private Button lineNumberingButton = null;
  /**
   * Trace into XPath expressions
   */
  private Button traceXPathButton = null;
  /**
   * Report validation warnings in result
   */
  private Button validationWarningsButton = null;
  /**
   * Report validation comments in result
   */
  private Button validationCommentsButton = null;
  /**
   * Generate bytecode option
   */
  private Button generateBytecodeButton = null;

  /**
   * The button used to enable/disable the config file.
   */
  private Button useConfigFileButton;

  /**
   * Config file chooser
   */
  private ConfigFileChooser configFileChooser;

  /**
   * The labels to disable or enable.
   */
  private List<Label> labelsToToggle =new ArrayList<Label>();

  /**
   * Expand attributes with default values setting.
   */
  private Button expandAttributeDefaultsButton;
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#createPageContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createPageContents(Composite parent) {
    //Create config panel.
    createConfigSection(parent);

    // Two-column grid: a label and its combo or spinner share a row. Checkboxes and section
    // headers span both columns.
    Composite toReturn = new Composite(parent, SWT.NONE);
    GridLayout toReturnLayout = new GridLayout(2, false);
    toReturnLayout.marginHeight = 0;
    toReturnLayout.marginWidth = 0;
    toReturn.setLayout(toReturnLayout);
    toReturn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    Composite standard = WidgetFactory.createSection(
            toReturn, 
            MessageFormat.format(translator.getTranslation("Saxon_edition_options"), "HE/PE/EE"));
    GridData layoutDatafStandard = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutDatafStandard.horizontalSpan = 2;
    layoutDatafStandard.verticalIndent = 10;
    standard.setLayoutData(layoutDatafStandard);
    
    GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutData.horizontalSpan = 2;
    // Each checkbox placed with this data, or a copy of it, spans both columns and takes a full row.
    
    versionWarningsButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Version_warnings") +" (\"-versmsg\")"
    );
    versionWarningsButton.setLayoutData(layoutData);
    
    lineNumberingButton = WidgetFactory.createCheckBox(
            toReturn, 
            translator.getTranslation("Line_numbering") + " (\"-l\")");
    lineNumberingButton.setLayoutData(GridDataFactory.copyData(layoutData));
    
    traceXPathButton = WidgetFactory.createCheckBox(
            toReturn, 
            translator.getTranslation("Trace_into_XPath_expressions") + " (" + 
                translator.getTranslation("applies_to_debugging_sessions") + ")");
    traceXPathButton.setLayoutData(GridDataFactory.copyData(layoutData));
    
    expandAttributeDefaultsButton = WidgetFactory.createCheckBox(
            toReturn, 
            translator.getTranslation("Expand_attribute_defaults") + " (\"-expand\")");
    expandAttributeDefaultsButton.setLayoutData(GridDataFactory.copyData(layoutData));
    
    Label dtdValidationLabel = WidgetFactory.createLabel(
      toReturn, 
      translator.getTranslation("DTD_based_validation_of_the_source_file") + " (\"-dtd\"):"
    );
    labelsToToggle.add(dtdValidationLabel);
    // The DTD combo holds the Integer codes DTD_ON, DTD_OFF and DTD_RECOVER, not strings. Load and
    // save therefore match entries by value, not by index.
    Combo dtdValidationCombo4AutoSize = WidgetFactory.createCombo(toReturn, 76);
    dtdValidationCombo4AutoSize.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    dtdValidationCombo = new ComboViewer(dtdValidationCombo4AutoSize);
    dtdValidationCombo.setLabelProvider(new LabelProvider(){
      @Override
      public String getText(Object element) {
        // Any element other than DTD_ON or DTD_RECOVER is shown as "Off", including DTD_OFF and
        // non-Integer elements.
        String toReturn = translator.getTranslation("Off");
        if(element instanceof Integer) {
          Integer val = (Integer) element;
          if(val.intValue() == DTD_ON) {
            toReturn = translator.getTranslation("On");
          } else if(val.intValue() == DTD_RECOVER) {
            toReturn = translator.getTranslation("Recover");
          }
        }
        return toReturn;
      }
    });
    dtdValidationCombo.setContentProvider(new ListContentProvider());
    // Only these three codes are entries. A stored integer is selected in initializeValues only when it
    // equals one of them.
    Integer[] validationComboFixture = new Integer[] {
      Integer.valueOf(DTD_ON), 
      Integer.valueOf(DTD_OFF), 
      Integer.valueOf(DTD_RECOVER)};
    dtdValidationCombo.setInput(Arrays.asList(validationComboFixture));

    
    Label recoverPolicyLabel = WidgetFactory.createLabel(
      toReturn, 
      translator.getTranslation("Recoverable_errors") + " (\"-warnings\"):"
    );
    labelsToToggle.add(recoverPolicyLabel);
    Combo recoverPolicyCombo4AutoSize = WidgetFactory.createCombo(toReturn, 76);
    recoverPolicyCombo4AutoSize.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    recoverPolicyCombo = new ComboViewer(recoverPolicyCombo4AutoSize);
    recoverPolicyCombo.setLabelProvider(new TextLabelProvider());
    recoverPolicyCombo.setContentProvider(new ListContentProvider());
    // The order of these entries must match RECOVER_SILENTLY (0), RECOVER_WITH_WARNINGS (1) and
    // DO_NOT_RECOVER (2). initializeValues and saveValues use those constants as combo indices.
    String[] recoverComboFixture = new String[] {
            translator.getTranslation("Recover_silently") + " (\"silent\")", 
            translator.getTranslation("Recover_with_warnings") + " (\"recover\")", 
            translator.getTranslation("Do_not_recover") + " (\"fatal\")"
    };
    recoverPolicyCombo.setInput(Arrays.asList(recoverComboFixture));
   
    Label stripWsLabel = WidgetFactory.createLabel(
            toReturn, 
            translator.getTranslation("Strip_ws") + " (\"-strip\"):"
    );
    labelsToToggle.add(stripWsLabel);
    Combo stripWsCombo4AutoSize = WidgetFactory.createCombo(toReturn, 76);
    stripWsCombo4AutoSize.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    stripWsCombo = new ComboViewer(stripWsCombo4AutoSize);
    stripWsCombo.setLabelProvider(new TextLabelProvider());
    stripWsCombo.setContentProvider(new ListContentProvider());
    // The order must match STRIP_ALL (0), STRIP_IGNORABLE (1) and STRIP_NONE (2), which are used
    // as combo indices when loading and saving.
    String[] stripwsComboFixture = new String[] {
            translator.getTranslation("All") + " (\"all\")", 
            translator.getTranslation("Ignore") + " (\"ignorable\")", 
            translator.getTranslation("None") + " (\"none\")"
    };
    stripWsCombo.setInput(Arrays.asList(stripwsComboFixture));
    Label optimizationLevelLabel = WidgetFactory.createLabel(
            toReturn,
            translator.getTranslation("Optimization_level") + " (\"-opt\"):"
    );
    
    labelsToToggle.add(optimizationLevelLabel);
    // The spinner is read-only, so the value can only change within the 0..10 range set below. 10
    // is also the fallback used when the stored level cannot be parsed.
    optimizationLevelSpinner = new Spinner(toReturn, SWT.BORDER | SWT.READ_ONLY);
    GridData layoutDataFLtd = new GridData(SWT.NONE, SWT.NONE, true, false);
    layoutDataFLtd.widthHint = 30;
    optimizationLevelSpinner.setLayoutData(layoutDataFLtd);
    optimizationLevelSpinner.setMinimum(0);
    optimizationLevelSpinner.setMaximum(10);
    optimizationLevelSpinner.setSelection(10);
    
    Composite proprietary = WidgetFactory.createSection(toReturn,MessageFormat.format(translator.getTranslation("Saxon_edition_options"),"PE/EE"));
    GridData layoutDatafPro  = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutDatafPro.horizontalSpan = 2;
    layoutDatafPro.verticalIndent = 10;
    proprietary.setLayoutData(layoutDatafPro);
    
    allowExtensionCallsButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Allow_calls_on_extension_functions") + " (\"-ext\")");
    GridData lDataT = new GridData(SWT.NONE, SWT.NONE, false, false);
    lDataT.horizontalSpan = 2;
    allowExtensionCallsButton.setLayoutData(lDataT);
    
    
    registerCeExtensionsButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Register_saxon_ce_extensions")
    );
    
    GridData lRegisterExtensionsButtonData = new GridData(SWT.NONE, SWT.NONE, false, false);
    lRegisterExtensionsButtonData.horizontalSpan = 2;
    registerCeExtensionsButton.setLayoutData(lRegisterExtensionsButtonData);
    
    
    Composite proprietaryEE = WidgetFactory.createSection(
            toReturn, 
            MessageFormat.format(translator.getTranslation("Saxon_edition_specific_options"), "EE")
    );
    GridData layoutDataEE = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutDataEE.horizontalSpan = 2;
    proprietaryEE.setLayoutData(layoutDataEE);
    
    //Create combo
    Label schemaValidationLabel = WidgetFactory.createLabel(
            toReturn, 
            translator.getTranslation("Validation_of_the_source_file") +" (\"-val\"):"
    );
    
    labelsToToggle.add(schemaValidationLabel);
    Combo schemaValidationCombo4AutoSize = WidgetFactory.createCombo(toReturn, 76);
    schemaValidationCombo4AutoSize.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    schemaValidationCombo = new ComboViewer(schemaValidationCombo4AutoSize);
    schemaValidationCombo.setLabelProvider(new TextLabelProvider());
    schemaValidationCombo.setContentProvider(new ListContentProvider());
    // The index order is fixed: 0 strict, 1 lax, 2 none. initializeValues and saveValues map the stored
    // strings by these literal indices.
    String[] schemaChoicesArr = new String[] {
            translator.getTranslation("Schema_validation") + " (\"strict\")", 
            translator.getTranslation("Lax_schema_validation") + " (\"lax\")", 
            translator.getTranslation("No_schema_validation")
    };
    schemaValidationCombo.setInput(Arrays.asList(schemaChoicesArr));
    
    // Report validation warnings in result
    validationWarningsButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Validation_warnings_in_result")+ " (\"-outval\")"
    );
    GridData layoutData1 = new GridData(SWT.NONE, SWT.NONE, false, false);
    layoutData1.horizontalSpan = 2;
    validationWarningsButton.setLayoutData(layoutData1);
    // The comments option depends on the warnings option. It is enabled only while "validation
    // warnings in result" is checked, the same rule applied in setOptionsEnabled and initializeValues.
    validationWarningsButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validationCommentsButton.setEnabled(validationWarningsButton.getSelection());
      }
    });
    
    // Report validation comments in result
    validationCommentsButton = WidgetFactory.createCheckBox(
            toReturn,
            translator.getTranslation("Add_comments_for_validation_problems")
    );
    GridData layoutData2 = new GridData(SWT.NONE, SWT.NONE, false, false);
    // The indent places the comments checkbox visually under the warnings checkbox it depends on.
    layoutData2.horizontalIndent = 20;
    layoutData2.horizontalSpan = 2;
    validationCommentsButton.setLayoutData(layoutData2);
    
    // "Generate bytecode" button
    generateBytecodeButton = WidgetFactory.createCheckBox(
            toReturn, 
            translator.getTranslation("Generate_bytecode") + " (\"--generateByteCode:(on|off)\")");
    GridData layoutData5 = new GridData(SWT.NONE, SWT.NONE, false, false);
    layoutData5.horizontalSpan = 2;
    generateBytecodeButton.setLayoutData(layoutData5);
    
    GridData layoutData4 = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutData4.verticalIndent = 10;
    layoutData4.horizontalSpan = 2;
    Label note = WidgetFactory.createInfoLabel(
      toReturn,
      translator.getTranslation("Additional_extensions_must_be_configured_in_the_associated_scenario")
    );
    // The note is toggled with the option labels, so it greys out together with them when a config
    // file is used.
    labelsToToggle.add(note);
    note.setLayoutData(layoutData4);
    
    return toReturn;
  }
  
  /**
   * Built directly on the parent before the options composite, so the config file section appears
   * above all other options.
   */
  private void createConfigSection(Composite parent) {
    WidgetFactory.createSection(parent, translator.getTranslation("Config_file"));
    
    useConfigFileButton = WidgetFactory.createCheckBox(parent, translator.getTranslation("Use_a_config_file") + " (\"-config\")");
    GridData layoutData7 = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutData7.horizontalSpan = 2;
    useConfigFileButton.setLayoutData(layoutData7);
    useConfigFileButton.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      // Using a config file and setting individual options are exclusive. Checking the box
      // disables every option control and enables only the chooser, and unchecking reverses both.
      public void widgetSelected(SelectionEvent e) {
        setOptionsEnabled(!useConfigFileButton.getSelection());
        configFileChooser.setEnabled(useConfigFileButton.getSelection());
      }
    });
    
    configFileChooser = new ConfigFileChooser(
        parent,
        "saxon_config_file",
        new String[] {"*.conf", "*.xml"},
        null,
        null,
        null,
        null,
        false,
        true,
        true,
        1,
        true,
        true
    );
    GridData configFileChooserLayoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    configFileChooserLayoutData.horizontalSpan = 2;
    configFileChooserLayoutData.horizontalIndent = 15;
    configFileChooser.setLayoutData(configFileChooserLayoutData);
  }

  /**
   * Set if the options should be enabled or not.
   * 
   * @param enabled Enabled/disabled.
   */
  private void setOptionsEnabled(boolean enabled) {
    // Disables or enables every option control and every registered label. Used when the config
    // file checkbox changes and when the values are loaded, so that none of these controls stays
    // editable while a config file is in use.
    dtdValidationCombo.getCombo().setEnabled(enabled);
    recoverPolicyCombo.getCombo().setEnabled(enabled);
    optimizationLevelSpinner.setEnabled(enabled);
    allowExtensionCallsButton.setEnabled(enabled);
    registerCeExtensionsButton.setEnabled(enabled);
    lineNumberingButton.setEnabled(enabled);
    validationWarningsButton.setEnabled(enabled);
    // Even when options are enabled, the comments checkbox stays disabled unless the warnings
    // checkbox is checked.
    validationCommentsButton.setEnabled(enabled && validationWarningsButton.getSelection());
    versionWarningsButton.setEnabled(enabled);
    expandAttributeDefaultsButton.setEnabled(enabled);
    generateBytecodeButton.setEnabled(enabled);
    traceXPathButton.setEnabled(enabled);
    schemaValidationCombo.getCombo().setEnabled(enabled);
    stripWsCombo.getCombo().setEnabled(enabled);
    
    for (Iterator<Label> labelsToToggleIter = labelsToToggle.iterator(); labelsToToggleIter.hasNext();) {
      Label l = labelsToToggleIter.next();
      l.setEnabled(enabled);
    }
    
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {

    //Set config file value and the flag to use it.
    String configFileValue = options.getStringProperty("saxon.latest.config.file");
    // A missing path leaves the chooser unchanged instead of clearing it.
    if (configFileValue != null) {
      configFileChooser.setFilePath(configFileValue);
    }
    useConfigFileButton.setSelection(options.getBooleanProperty("saxon.latest.use.config.file"));

    
    // Make "Version warnings" button
    versionWarningsButton.setSelection(
        options.getBooleanProperty("saxon8.no.version.warning")
    );
    
    // Make "Allow calls on extension functions" button
    allowExtensionCallsButton.setSelection(
        options.getBooleanProperty("saxon8.allow.calls.on.extension.functions")
    );
    
    // Make "Register Saxon CE extensions" button
    registerCeExtensionsButton.setSelection(
        options.getBooleanProperty("saxon.latest.register.saxon.ce.extensions")
    );

    // Make "Expand attribute defaults" button
    expandAttributeDefaultsButton.setSelection(
        options.getBooleanProperty("saxon.latest.expand.attribute.defaults")
    );
    
    // make "Schema based validation" combo box
    String saxonType = options.getStringProperty("saxon8.schema.based.validation");
    // Any value other than the strict or lax strings, including a missing one, selects index 2
    // ("no schema validation").
    if ("saxon.source.schema.based.validation".equals(saxonType)) {
      schemaValidationCombo.getCombo().select(0);
    } else if ("saxon.source.lax.schema.based.validation".equals(saxonType)) {
      schemaValidationCombo.getCombo().select(1);
    } else {
      schemaValidationCombo.getCombo().select(2);
    }
    
    // make "DTD based validation" combo box
    Integer dtdConfig = options.getIntegerProperty("saxon8.dtd.based.validation");
    // The stored Integer is matched by value against the DTD_* codes held in the combo. saveValues
    // writes back the selected code itself.
    dtdValidationCombo.setSelection(new StructuredSelection(dtdConfig));
 
    // make "Validation warnings in the result" button
    boolean validationOption = options.getBooleanProperty("saxon8.validation.warnings.in.result");
    validationWarningsButton.setSelection(validationOption);
    
    // make "Validation comments in the result" button
    validationOption = options.getBooleanProperty("saxon8.validation.comments.in.result");
    validationCommentsButton.setSelection(validationOption);
    // The enabled state follows the stored warnings flag, which is the value just placed in the
    // warnings checkbox.
    validationCommentsButton.setEnabled(options.getBooleanProperty("saxon8.validation.warnings.in.result"));
    
    // make "Generate bytecode" button
    generateBytecodeButton.setSelection(
        options.getBooleanProperty("saxon8.generate.byte.code")
    );
    
    // "Numbering" button
    lineNumberingButton.setSelection(
        options.getBooleanProperty("saxon8.line.numbering")
    );
    
    // "Trace into XPath expressions" button
    traceXPathButton.setSelection(
        options.getBooleanProperty("saxon.trace.into.xpath.expressions")
    );
   
    // Make comboViewer for "Strip ws"
    String stripWsValue = options.getStringProperty("xslt.strip.ws");
    // An unknown or missing value selects STRIP_NONE, which is also the default written by
    // saveValues.
    if("saxon.strip.ws.all".equals(stripWsValue)) {
      stripWsCombo.getCombo().select(STRIP_ALL);
    } else if("saxon.strip.ws.ignorable".equals(stripWsValue)) {
      stripWsCombo.getCombo().select(STRIP_IGNORABLE);
    } else {
      stripWsCombo.getCombo().select(STRIP_NONE);
    }
   
    // An unknown or missing policy selects RECOVER_WITH_WARNINGS, the same default saveValues
    // writes when no other entry is selected.
    String saxonPolicy = options.getStringProperty("saxon8.recover.policy");
    if ("saxon.recover.silently".equals(saxonPolicy)) {
      recoverPolicyCombo.getCombo().select(RECOVER_SILENTLY);
    } else if ("saxon.recover.with.warning".equals(saxonPolicy)) {
      recoverPolicyCombo.getCombo().select(RECOVER_WITH_WARNINGS);
    } else if ("saxon.do.not.recover".equals(saxonPolicy)) {
      recoverPolicyCombo.getCombo().select(DO_NOT_RECOVER);
    } else {
      recoverPolicyCombo.getCombo().select(RECOVER_WITH_WARNINGS);
    }
    
    String nrStr = options.getStringProperty("saxon.optimization.level");
    int nr;
    try {
      // SWT adjusts a selection outside 0..10 to fit the spinner range. For example, a stored "15"
      // shows as 10.
      nr = IntParser.parseInt(nrStr);
      optimizationLevelSpinner.setSelection(nr);
    } catch (NumberParseException e) {
      // Any unparsable level falls back to the maximum, 10, the same as the initial spinner value.
      optimizationLevelSpinner.setSelection(10);
    }
    // The config file flag is applied last, as its check box does, over the states set above.
    setOptionsEnabled(!useConfigFileButton.getSelection());
    configFileChooser.setEnabled(useConfigFileButton.getSelection());
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() {
    //Config file
    options.setStringProperty("saxon.latest.config.file", configFileChooser.getFilePath());
    options.setBooleanProperty("saxon.latest.use.config.file", useConfigFileButton.getSelection());
    
    // Save "No version warning"
    options.setBooleanProperty("saxon8.no.version.warning", versionWarningsButton.getSelection());

    // Save "Allow calls on extension functions"
    options.setBooleanProperty(
        "saxon8.allow.calls.on.extension.functions",
        allowExtensionCallsButton.getSelection()
    );

    // Save "Register Saxon CE extensions"
    options.setBooleanProperty(
        "saxon.latest.register.saxon.ce.extensions",
        registerCeExtensionsButton.getSelection()
    );

    // Save "Expand attribute defaults"
    options.setBooleanProperty(
        "saxon.latest.expand.attribute.defaults",
        expandAttributeDefaultsButton.getSelection()
    );
    
    //Save "DTD based validation of the source file"
    options.setIntegerProperty(
            "saxon8.dtd.based.validation", 
            ((Integer)((StructuredSelection)dtdValidationCombo.getSelection()).getFirstElement())
    );
 
    // Any index other than 0 or 1 is saved as "no schema validation", including -1 when nothing is
    // selected.
    int selIx = schemaValidationCombo.getCombo().getSelectionIndex();

    // Save "Schema based validation" option
    if (selIx == 0){
      options.setStringProperty(
          "saxon8.schema.based.validation",
          "saxon.source.schema.based.validation"
      );
    } else if (selIx == 1){
      options.setStringProperty(
          "saxon8.schema.based.validation",
          "saxon.source.lax.schema.based.validation"
      );
    } else {
      options.setStringProperty(
          "saxon8.schema.based.validation",
          "saxon.source.no.schema.based.validation"
      );
    }    
    
    // Save "validation warnings in the result"
    options.setBooleanProperty(
        "saxon8.validation.warnings.in.result", 
        validationWarningsButton.getSelection()
    );

    // Save "validation comments in the result"
    options.setBooleanProperty(
        "saxon8.validation.comments.in.result", 
        validationCommentsButton.getSelection()
    );

    // Save "Generate Bytecode" option
    options.setBooleanProperty(
        "saxon8.generate.byte.code", 
        generateBytecodeButton.getSelection()
    );
    
    // Save "Line Numbering" option
    options.setBooleanProperty(
        "saxon8.line.numbering", 
        lineNumberingButton.getSelection()
    );
    
    // Save "Trace into XPath expressions" option
    options.setBooleanProperty(
        "saxon.trace.into.xpath.expressions", 
        traceXPathButton.getSelection()
    );
    
    // Defaults to "none", so an index other than STRIP_ALL or STRIP_IGNORABLE (including -1) is
    // saved as "none".
    String value = "saxon.strip.ws.none";
    selIx = stripWsCombo.getCombo().getSelectionIndex();
    if(selIx == STRIP_ALL) {
      value = "saxon.strip.ws.all";
    } else if(selIx == STRIP_IGNORABLE) {
      value = "saxon.strip.ws.ignorable";
    }
    options.setStringProperty("xslt.strip.ws", value);
    
    // Defaults to "with warnings", which covers RECOVER_WITH_WARNINGS and an index of -1.
    value = "saxon.recover.with.warning";
    selIx = recoverPolicyCombo.getCombo().getSelectionIndex();
    if(selIx == RECOVER_SILENTLY) {
      value = "saxon.recover.silently";
    } else if(selIx == DO_NOT_RECOVER) {
      value = "saxon.do.not.recover";
    }
    // Save Recover policy
    options.setStringProperty(
        "saxon8.recover.policy",
        value);
    // Save Optimization level
    int selection = optimizationLevelSpinner.getSelection();
    // The level is stored as a string. initializeValues parses it back with IntParser and uses 10 when
    // parsing fails.
    options.setStringProperty(
        "saxon.optimization.level",
        String.valueOf(selection));
  }


  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-xslt-saxon8";
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "key.xslt.saxon8.option.pane";
  }
}
