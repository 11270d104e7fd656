/*
 * Builds the general Author-mode preference page and moves its settings between option properties
 * and widgets. createPageContents lays out default color selectors, display checkboxes, an image
 * autoscale field, format-on-save radio buttons with a dependent checkbox, a tags display-mode
 * combo with its own colors, a whitespace color, and two links that open other preference pages.
 * initializeValues copies each stored option into its widget, and saveValues writes every widget
 * back under the same key, so the two methods must name the same keys. The format-on-save choice
 * is stored as one integer, which setFormatMode decodes and saveValues re-encodes from the radio
 * buttons and the checkbox.
 */
package com.valtevik.editor.preferences;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.dialogs.LinkButton;
import com.valtevik.editor.dialogs.ListContentProvider;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.util.Arrays;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.options.ChoiceItem;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * Preference page for author general settings.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class AuthorEditorPreferencePage extends DefaultPreferencePage {
  /**
   * Indicate how the tags should be displayed.
   */
  private ComboViewer tagsDisplayModeCombo;
  
  /**
   * Compact layout.
   */
  private Button tagsCompactLayoutButton;
  
  /**
   * Show XML comments in Author mode.
   */
  private Button showXmlCommentsButton;
  
  /**
   * Show a visual placeholder for empty elements.
   */
  private Button showPlaceholdersButton;
  
  /**
   * Show layout messages in Author mode.
   */
  private Button showLayoutMessagesButton;
  
  /**
   * Show processing instructions for oXygen Author mode.
   */
  private Button showProcessingInstructionsButton;
  
  /**
   * Show doctype for oXygen Author mode.
   */
  private Button showDoctypeButton;
  
  /**
   * Show very large images button.
   */
  private Button showVeryLargeImagesButton;
  
  /**
   * Where the user can customize the image width autoscale limit.
   */
  private Text autoscaleLimitText;
  
   /**
   * When enabled, references are replaced with the content of the referred document.
   */
  private Button displayReferredContentButton;
  
  /**
   * Format as in text mode checkbox.
   */
  private Button formatAsTextButton;

  /**
   * Chooses the background color for the tags widget.
   */
  private ColorSelector tagsBackgroundSelector;

  /**
   * Chooses the foreground color for the tags widget.
   */
  private ColorSelector tagsForegroundSelector;

  /**
   * Format modified button.
   */
  private Button formatModifiedButton;

  /**
   * Format entire button.
   */
  private Button formatEntireButton;

  /**
   * Background color selector.
   */
  private ColorSelector authorBackgroundSelector;

  /**
   * Foreground color selector.
   */
  private ColorSelector authorForegroundSelector;
  
  /**
   * Specifies the color of the visual representations of the tabs "\t" and the end of lines "\n" in the code editor.
   */
  private ColorSelector whitespaceColorSelector;
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#createPageContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createPageContents(Composite parent) {
    // The page root is a single column with no margins. Each subgroup below is its own two-column
    // composite, so labels and controls line up in pairs while full-width checkboxes and section
    // labels sit directly in the root.
    Composite main = new Composite(parent, SWT.NONE);
    GridLayout mainGridLayout = new GridLayout(1, false);
    mainGridLayout.marginHeight = 0;
    mainGridLayout.marginWidth = 0;
    main.setLayout(mainGridLayout);
    GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    main.setLayoutData(layoutData);

    // -- Section: Appearance
    // Background and foreground subgroup
    Composite colors = new Composite(main, SWT.NONE);
    // Two columns put each label on the left and its color selector on the right in the same row.
    GridLayout colorsLayout = new GridLayout(2, false);
    colorsLayout.marginHeight = 0;
    colorsLayout.marginWidth = 0;
    colors.setLayout(colorsLayout);
    colors.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    // Background label
    WidgetFactory.createLabel(colors, translator.getTranslation("Author_default_background_color"));
    // createPreferenceColorSelector gets the option key as well as the parent. The same key is
    // read for this selector in initializeValues and written in saveValues.
    authorBackgroundSelector = createPreferenceColorSelector(colors, "author.background-color");
    
    // Foreground label
    WidgetFactory.createLabel(colors, translator.getTranslation("Author_default_foreground_color"));
    authorForegroundSelector = createPreferenceColorSelector(colors, "author.foreground-color");

    // A subgroup of buttons
    Composite buttons = new Composite(main, SWT.NONE);
    // These checkboxes share a two-column grid, so they fill two per row in the order they are
    // created.
    GridLayout buttonsLayout = new GridLayout(2, false);
    buttonsLayout.marginHeight = 0;
    buttonsLayout.marginWidth = 0;
    buttons.setLayout(buttonsLayout);
    buttons.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    //show xml comments.
    showXmlCommentsButton = WidgetFactory.createCheckBox(buttons, translator.getTranslation("Show_xml_comments"));
    
    //show empty tags for inline elements.
    showPlaceholdersButton = WidgetFactory.createCheckBox(buttons, translator.getTranslation("Show_placeholders_for_empty_elements"));
    
    //show processing instructions.
    showProcessingInstructionsButton = WidgetFactory.createCheckBox(buttons, translator.getTranslation("Show_processing_instructions"));

    //show layout messages.
    showLayoutMessagesButton = WidgetFactory.createCheckBox(buttons, translator.getTranslation("Show_author_layout_messages"));
    
    //show doctype.
    showDoctypeButton = WidgetFactory.createCheckBox(buttons, translator.getTranslation("Show_doctype"));
    
    // Display referred content.
    displayReferredContentButton = WidgetFactory.createCheckBox(main, translator.getTranslation("Display_referred_content"));
    
    // Section labels go straight into the single-column root, and the controls added to the root
    // after a label appear under that heading.
    WidgetFactory.createSectionLabel(main, translator.getTranslation("Images"));

    showVeryLargeImagesButton = WidgetFactory.createCheckBox(main, translator.getTranslation("Show_very_large_images"));
    
    // Image width autoscale limit
    Composite warningComposite = new Composite(main, SWT.NONE);
    // The label and the text field get their own two-column composite so they sit together on one
    // row.
    GridLayout warningLayout = new GridLayout(2, false);
    warningLayout.marginHeight = 0;
    warningLayout.marginWidth = 0;
    warningComposite.setLayout(warningLayout);
    warningComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    WidgetFactory.createLabel(warningComposite, translator.getTranslation("Auto_check_images_label"));
    
    autoscaleLimitText = WidgetFactory.createTextField(warningComposite);
    // Each edit of the field passes through NumericTextFilter. saveValues still parses the text
    // itself, so a value that gets through unparsed does not overwrite the stored limit.
    autoscaleLimitText.addModifyListener(new NumericTextFilter(this, true, 150));

    WidgetFactory.createSectionLabel(main, translator.getTranslation("Author_format_and_indent_on_save"));
    // Both radio buttons have the same parent and no other radio siblings, so SWT makes them
    // mutually exclusive.
    formatModifiedButton = WidgetFactory.createRadioButton(main, translator.getTranslation("Format_only_modified_content"));
    
    formatEntireButton = WidgetFactory.createRadioButton(main, translator.getTranslation("Format_and_indent_entire_document"));
    
    formatAsTextButton = WidgetFactory.createCheckBox(main, translator.getTranslation("Format_as_in_text_mode"));
    
    GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
    // The indent of 20 places the text-mode checkbox visually under the 'entire document' option
    // it depends on.
    gridData.horizontalIndent = 20;
    formatAsTextButton.setLayoutData(gridData);
    
    // Both radio buttons share this one listener. The checkbox is enabled exactly when 'format
    // only modified' is not selected. It is only disabled, not cleared, and saveValues ignores it
    // unless formatEntireButton is selected.
    SelectionAdapter selectionAdapter = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        formatAsTextButton.setEnabled(!formatModifiedButton.getSelection());
      }
    };
    formatModifiedButton.addSelectionListener(selectionAdapter);
    formatEntireButton.addSelectionListener(selectionAdapter);

    // -- Section: Render tags
    WidgetFactory.createSectionLabel(main, "Tags");
    final Composite displaySettingsComposite = new Composite(main, SWT.NONE);
    GridLayout displaySettingsLayout = new GridLayout(2, false);
    displaySettingsLayout.marginHeight = 0;
    displaySettingsLayout.marginWidth = 0;
    displaySettingsComposite.setLayout(displaySettingsLayout);
    layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    displaySettingsComposite.setLayoutData(layoutData);
    
    WidgetFactory.createLabel(displaySettingsComposite, translator.getTranslation("Tags_display_mode"));

    tagsDisplayModeCombo = new ComboViewer(displaySettingsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    tagsDisplayModeCombo.getCombo().setLayoutData(layoutData);
    tagsDisplayModeCombo.setLabelProvider(new LabelProvider());
    tagsDisplayModeCombo.setContentProvider(new ListContentProvider());
    // Each ChoiceItem pairs the integer stored under tagless.editor.tags.display.mode with its
    // translated label. The list order is only the display order: 'Block tags' appears third but
    // is stored as 2, and 'Full tags with attributes' appears first but is stored as 4.
    tagsDisplayModeCombo.setInput(Arrays.asList(
        new ChoiceItem(4, translator.getTranslation("Full_tags_with_attributes")),
        new ChoiceItem(0, translator.getTranslation("Full_tags")),
        new ChoiceItem(2, translator.getTranslation("Block_tags")),
        new ChoiceItem(5, translator.getTranslation("Inline_tags")),
        new ChoiceItem(3, translator.getTranslation("Partial_tags")),
        new ChoiceItem(1, translator.getTranslation("No_tags"))
        ));

    // Background label
    WidgetFactory.createLabel(displaySettingsComposite, translator.getTranslation("Tags_background_color"));
    tagsBackgroundSelector = createPreferenceColorSelector(displaySettingsComposite, "tags.background.color");
    
    // Foreground label
    WidgetFactory.createLabel(displaySettingsComposite, translator.getTranslation("Tags_foreground_color"));
    tagsForegroundSelector = createPreferenceColorSelector(displaySettingsComposite, "tags.foreground.color");
    
    
    tagsCompactLayoutButton = WidgetFactory.createCheckBox(displaySettingsComposite, translator.getTranslation("Tags_compact_layout"));
    layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    // Spanning both columns gives the checkbox a row of its own in the two-column grid instead of
    // pairing it with a label.
    layoutData.horizontalSpan = 2;
    tagsCompactLayoutButton.setLayoutData(layoutData);
   
    // -- Section: tab and end of line(eof) visual representation
    WidgetFactory.createSectionLabel(main, "Whitespaces");
    
    // The subgroup of color selector
    Composite whitespacesPanel = new Composite(main, SWT.NONE);
    // The same two-column, margin-free layout as the other color groups keeps this selector
    // aligned with them.
    GridLayout whitespacesLayout = new GridLayout(2, false);
    whitespacesLayout.marginHeight = 0;
    whitespacesLayout.marginWidth = 0;
    whitespacesPanel.setLayout(whitespacesLayout);
    whitespacesPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    // Label of color selector
    WidgetFactory.createLabel(whitespacesPanel, translator.getTranslation("Foreground_color"));
    whitespaceColorSelector = createPreferenceColorSelector(whitespacesPanel, "editor.tab.eol.eof.color");
  
    WidgetFactory.createSeparator(main);
    // Annotation
    LinkButton annotationsLink = new LinkButton(main, translator.getTranslation("Configure_annotation_tooltip")) {        
      @Override
      protected void onActivate() {
        // This opens a separate preference dialog on the annotations page. The null
        // displayed-pages argument applies no page filter in that dialog.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
            getShell(), 
            EditorPlugin.computePreferencesPageID("EditorCCAnnotationsPage"), 
            null,
            null);
        dialog.open();
      }
    };
    annotationsLink.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
    
    LinkButton link = new LinkButton(main, translator.getTranslation("For_author_cust_see_also_the_dt")) {        
      @Override
      protected void onActivate() {
        // Unlike the annotations link, this one's displayed-pages filter contains only the target
        // page, so that dialog is limited to it.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
            getShell(), 
            EditorPlugin.computePreferencesPageID("DocumentTypeAssociationPage"), 
            new String[] { EditorPlugin.computePreferencesPageID("DocumentTypeAssociationPage")},
            null);
        dialog.open();
      }
    };
    link.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
    
    // Registered under the page's own option pane key.
    registerOptionPane(options, getOptionPaneKey());
    
    return main;
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    // The combo selection is built from a new ChoiceItem holding only the stored integer and an
    // empty label. Which listed entry it selects, for example the one with value 5 for 'Inline
    // tags', depends on how ChoiceItem compares items. Passing true asks the viewer to reveal the
    // selection.
    int displayMode = options.getIntegerProperty("tagless.editor.tags.display.mode");
    ChoiceItem model = new ChoiceItem(displayMode, "");
    tagsDisplayModeCombo.setSelection(new StructuredSelection(model), true);

    boolean tagsCompactDisplay = options.getBooleanProperty("tags.compact.mode");
    tagsCompactLayoutButton.setSelection(tagsCompactDisplay);
    
    showXmlCommentsButton.setSelection(options.getBooleanProperty("author.show.comments"));
    showPlaceholdersButton.setSelection(options.getBooleanProperty("show.empty.inline.elements"));
    showProcessingInstructionsButton.setSelection(options.getBooleanProperty("author.show.processing.instructions"));
    showLayoutMessagesButton.setSelection(options.getBooleanProperty("tagless.show.author.layout.messages"));
    showDoctypeButton.setSelection(options.getBooleanProperty("author.show.doctypes"));
    showVeryLargeImagesButton.setSelection(options.getBooleanProperty("author.show.very.large.image"));
    // The stored integer is shown as plain decimal text, and saveValues parses it back.
    autoscaleLimitText.setText(options.getIntegerProperty("author.image.width.autoscale.limit") + "");
    // Colors are stored as strings. WidgetFactory.toRgb converts them for the selectors here, and
    // saveValues uses WidgetFactory.toColorString for the reverse.
    authorBackgroundSelector.setColorValue(WidgetFactory.toRgb(options.getStringProperty("author.background-color")));
    authorForegroundSelector.setColorValue(WidgetFactory.toRgb(options.getStringProperty("author.foreground-color")));
    
    displayReferredContentButton.setSelection(options.getBooleanProperty("author.display.references.expanded"));
    
    // This runs after all checkboxes are set. It also sets the enabled state of the text-mode
    // checkbox, which the radio listener would otherwise update only on a user click.
    setFormatMode(options.getIntegerProperty("author.format.content"));
    
    tagsBackgroundSelector.setColorValue(WidgetFactory.toRgb(options.getStringProperty("tags.background.color")));
    tagsForegroundSelector.setColorValue(WidgetFactory.toRgb(options.getStringProperty("tags.foreground.color")));
    whitespaceColorSelector.setColorValue(WidgetFactory.toRgb(options.getStringProperty("editor.tab.eol.eof.color")));
  }

  
  /**
   * Sets the format and indent mode.
   * @param formatMode <code>0</code> if format only modified, 
   * <code>1</code> if format entire document, 
   * <code>2</code> if formatted as text.  
   */
  private void setFormatMode(int formatMode) {
    // Mode 0 selects 'modified', then clears and disables the text-mode checkbox. Modes 1 and 2
    // both select 'entire document', enable the checkbox and differ only in whether it is checked.
    // Any other value leaves all three widgets as they were.
    if (formatMode == 0) {
      formatModifiedButton.setSelection(true);
      formatEntireButton.setSelection(false);
      formatAsTextButton.setEnabled(false);
      formatAsTextButton.setSelection(false);
    } else if (formatMode == 1) {
      formatModifiedButton.setSelection(false);
      formatEntireButton.setSelection(true);
      formatAsTextButton.setEnabled(true);
      formatAsTextButton.setSelection(false);
    } else if (formatMode == 2) {
      formatModifiedButton.setSelection(false);
      formatEntireButton.setSelection(true);
      formatAsTextButton.setEnabled(true);
      formatAsTextButton.setSelection(true);
    }
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() throws Throwable {
    ISelection selection = tagsDisplayModeCombo.getSelection();
    // The combo's structured selection holds the chosen ChoiceItem as its first element. Its
    // integer, not its label, is what gets stored.
    ChoiceItem model = (ChoiceItem) ((IStructuredSelection) selection).getFirstElement();
    options.setIntegerProperty("tagless.editor.tags.display.mode", model.getValue());

    boolean tagsCompactDisplay = tagsCompactLayoutButton.getSelection();
    options.setBooleanProperty("tags.compact.mode", tagsCompactDisplay);
    
    options.setBooleanProperty("author.show.comments", showXmlCommentsButton.getSelection());
    options.setBooleanProperty("show.empty.inline.elements", showPlaceholdersButton.getSelection());
    options.setBooleanProperty("author.show.processing.instructions", showProcessingInstructionsButton.getSelection());
    options.setBooleanProperty("tagless.show.author.layout.messages", showLayoutMessagesButton.getSelection());
    
    options.setBooleanProperty("author.show.doctypes", showDoctypeButton.getSelection());
    options.setBooleanProperty("author.show.very.large.image", showVeryLargeImagesButton.getSelection());

    // If the text is not a valid integer, the exception stops only this one option. The settings
    // before and after it are still written.
    try {
      options.setIntegerProperty("author.image.width.autoscale.limit", IntParser.parseInt(autoscaleLimitText.getText()));
    } catch (NumberParseException e) {
      // Invalid number, the previous value is kept.
    }
    options.setStringProperty("author.background-color", WidgetFactory.toColorString(authorBackgroundSelector.getColorValue()));
    
    options.setStringProperty("author.foreground-color", WidgetFactory.toColorString(authorForegroundSelector.getColorValue()));
    
    options.setBooleanProperty("author.display.references.expanded", displayReferredContentButton.getSelection());

    // This encodes the mode exactly as setFormatMode decodes it: 'modified' gives 0, 'entire'
    // gives 1, and 'entire' with the text-mode checkbox gives 2. The checkbox is checked only
    // under 'entire', so a box left checked but disabled under 'modified' still saves 0.
    int formatMode = 0;
    if (formatEntireButton.getSelection()) {
      formatMode = 1;
      if (formatAsTextButton.getSelection()) {
        formatMode = 2;              
      }
    }
    options.setIntegerProperty("author.format.content", formatMode);
    
    // These three color strings go under the same keys that createPageContents passed to
    // createPreferenceColorSelector and that initializeValues reads.
    options.setStringProperty("tags.background.color", WidgetFactory.toColorString(tagsBackgroundSelector.getColorValue()));
    options.setStringProperty("tags.foreground.color", WidgetFactory.toColorString(tagsForegroundSelector.getColorValue()));
    options.setStringProperty("editor.tab.eol.eof.color", WidgetFactory.toColorString(whitespaceColorSelector.getColorValue()));
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-author";
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "key.author.editor.option.pane";
  }
}
