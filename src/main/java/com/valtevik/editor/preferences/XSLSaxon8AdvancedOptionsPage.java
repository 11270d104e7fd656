/*
 * Builds a preference page with two text fields for URI resolver class names and a note beneath
 * them, and moves their values to and from the options store. createPageContents must run first,
 * because initializeValues and saveValues use the fields it assigns. A stored null is shown as an
 * empty field, and an empty field is saved as null, so neither key is ever written as an empty
 * string.
 */
package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * The preferences page for the advanced XSLT/Saxon8 options.
 *
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class XSLSaxon8AdvancedOptionsPage extends DefaultPreferencePage {

  /**
   * Special uri resolver field.
   */
  private Text uriResolverField;
  
  /**
   * Special collection uri resolver field.
   */
  private Text collectionUriResolverField;

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#createPageContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createPageContents(Composite parent) {
    
    Composite toReturn = new Composite(parent, SWT.NONE);
    // Two columns pair each label with the control created right after it, so the first four
    // controls form two label and field rows.
    GridLayout toReturnLayout = new GridLayout(2, false);
    // Zero margins keep these controls aligned with the edges of the parent rather than inset
    // inside it.
    toReturnLayout.marginHeight = 0;
    toReturnLayout.marginWidth = 0;
    toReturn.setLayout(toReturnLayout);
    // The composite fills and grabs horizontal space but keeps its natural height.
    toReturn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    WidgetFactory.createLabel(
            toReturn, 
            translator.getTranslation("URI_resolver_class_name") + " (\"-r\")");
    uriResolverField = WidgetFactory.createText(toReturn);
    WidgetFactory.createLabel(
            toReturn, 
            translator.getTranslation("Collection_URI_resolver_class_name") + " (\"-cr\")");
    collectionUriResolverField = WidgetFactory.createText(toReturn);
    // Spanning both columns puts the note on its own full row below the two pairs, and the 15
    // pixel indent separates it from the fields above.
    GridData layoutDatafCb = new GridData(SWT.FILL, SWT.NONE, true, false);
    layoutDatafCb.verticalIndent = 15;
    layoutDatafCb.horizontalSpan = 2;
    Label informationLabel = WidgetFactory.createInfoLabel(
            toReturn,
            translator.getTranslation("URI_resolver_class_in_scenario_extensions")
            );
    informationLabel.setLayoutData(layoutDatafCb);

    
    return toReturn;
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    // Retrive the "Uri resolver class name" value 
    String value = options.getStringProperty("saxon8.xslt.uri.resolver.class.name");
    // SWT's Text.setText rejects null, so a missing property is mapped to an empty string before
    // it is shown.
    uriResolverField.setText(value == null ? "" : value);
    
    // Retrive the "Collection Uri resolver class name" value 
    value = options.getStringProperty("saxon8.xslt.collection.uri.resolver.class.name");
    // The collection resolver key gets the same null-to-empty mapping, reusing the same local
    // variable.
    collectionUriResolverField.setText(value == null ? "" : value);
    
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() {
    // Save "Uri resolver class name value"
    options.setStringProperty(
        "saxon8.xslt.uri.resolver.class.name",
        (uriResolverField.getText().length() > 0) ? uriResolverField.getText() : null
    );
    
    // Save "Collection Uri resolver class name value" 
    options.setStringProperty(
        "saxon8.xslt.collection.uri.resolver.class.name",
        (collectionUriResolverField.getText().length() > 0) ? collectionUriResolverField.getText() : null
    );
  }

 

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-advanced-xslt-saxon8";
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    // This key differs from the one used by the main Saxon8 options page, so the two pages stay
    // separate panes.
    return "key.xslt.saxon8.advanced.option.pane";
  }
}
