package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.conditions.ProfilingAttributesPresentingColorsPO;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.util.PlatformDetector;

/**
 * Author preference page for profiling inline attributes rendering options.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class AuthorConditionsInlineAttributesPreferencePage extends DefaultPreferencePage {

  /**
   * Checkbox for showing the profiling attribute name.
   */
  private Button showAttributeNameButton;
  
  /** 
   * Chooses the background color of the profiling attributes components.
   */
  private ColorSelector backgroundSelector;
  
  /** 
   * Chooses the foreground color of the profiling attribute names.
   */
  private ColorSelector attributeNameSelector;

  /** 
   * Chooses the foreground color of the profiling attribute values.
   */
  private ColorSelector attributeValuesSelector;
  
  /** 
   * Chooses the border color of the profiling attributes components.
   */
  private ColorSelector borderSelector;

  /**
   * Create contents of the preference page.
   * 
   * @param parent
   *          The parent composite.
   *  
   * @return The control for the preference page. 
   */
  @Override
  protected Control createPageContents(Composite parent) {
    // Two columns: each color row is a label followed by its selector. Zero margins keep the
    // content flush with the parent's edges.
    Composite main = new Composite(parent, SWT.NONE);
    GridLayout mainGridLayout = new GridLayout(2, false);
    mainGridLayout.marginHeight = 0;
    mainGridLayout.marginWidth = 0;
    main.setLayout(mainGridLayout);
    
    // Fills the width only; the page does not take extra vertical space.
    GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
    main.setLayoutData(layoutData);

    // Show profiling attribute names.
    showAttributeNameButton = WidgetFactory.createCheckBox(main, translator.getTranslation("Show_profiling_attr_name"));
    
   // Information label.
    Label infoLabel = WidgetFactory.createLabel(main, translator.getTranslation("Profiling_colors_page_info"));
    GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.verticalAlignment = SWT.TOP;
    gd.verticalIndent = 5;
    // Spanning both columns moves the label onto its own row, so the checkbox's row keeps an empty
    // second cell.
    gd.horizontalSpan = 2;
    infoLabel.setLayoutData(gd);
  
    // Background color.
    Label backgroundLabel = WidgetFactory.createLabel(main, translator.getTranslation("Background_color"));
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    // The 15-pixel indent sets each color label under the info text; the same value is repeated
    // for every row below, so keep them equal for the labels to line up.
    gd.horizontalIndent = 15;
    backgroundLabel.setLayoutData(gd);
    backgroundSelector = createColorSelector(main);
    
    // Attribute name foreground.
    Label attributeNameLabel = WidgetFactory.createLabel(main, translator.getTranslation("Attribute_name_foreground"));
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.horizontalIndent = 15;
    attributeNameLabel.setLayoutData(gd);
    attributeNameSelector = createColorSelector(main);
    
    // Attribute values foreground.
    Label attributeValuesLabel = WidgetFactory.createLabel(main, translator.getTranslation("Attribute_values_foreground"));
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.horizontalIndent = 15;
    attributeValuesLabel.setLayoutData(gd);
    attributeValuesSelector = createColorSelector(main);
    
    // Border color.
    Label borderLabel = WidgetFactory.createLabel(main, translator.getTranslation("Border_color"));
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.horizontalIndent = 15;
    borderLabel.setLayoutData(gd);
    borderSelector = createColorSelector(main);
    
    return main;
  }

  /**
   * Creates a "short" color selector, almost as big as a button.
   * 
   * @param parent The parent.
   * 
   * @return The color selector.
   */
  private ColorSelector createColorSelector(Composite parent) {
    ColorSelector colorSelector = new ColorSelector(parent); 
    
    // Align smaller height
    GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    // Only on Windows is the selector button held to 21 pixels high. Elsewhere it keeps its
    // natural height, and on every platform it fills its column's width.
    if (PlatformDetector.isWin32()) {
      gd.heightHint = 21;
    }
    colorSelector.getButton().setLayoutData(gd);
    
    return colorSelector;
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    // All four colors are stored together as one object under a single key. When nothing is stored
    // yet, the built-in defaults fill the selectors.
    ProfilingAttributesPresentingColorsPO colorsPO = (ProfilingAttributesPresentingColorsPO) options.getObjectProperty(
        "profiling.colors");
    if (colorsPO == null) {
      colorsPO = ProfilingAttributesPresentingColorsPO.DEFAULT_PROFILING_SHOW_ATTRIBUTES_COLORS;
    }
    
    // Sets the background color for profiling attributes components.
    Color backgroundColor = new Color(colorsPO.getBackgroundColor());
    // Each stored color is a packed integer. It is unpacked through Color and copied channel by
    // channel into an SWT RGB. The same steps repeat for the name, values and border colors.
    RGB backgroundRGB = new RGB(backgroundColor.getRed(),
        backgroundColor.getGreen(),
        backgroundColor.getBlue());
    backgroundSelector.setColorValue(backgroundRGB);
    
    // Sets the foreground color for profiling attribute names.
    Color nameForegroundColor = new Color(colorsPO.getNameForegroundColor());
    RGB nameForegroundRGB = new RGB(nameForegroundColor.getRed(),
        nameForegroundColor.getGreen(),
        nameForegroundColor.getBlue());
    attributeNameSelector.setColorValue(nameForegroundRGB);
    
    // Sets the foreground color for profiling attribute values.
    Color valuesForegroundColor = new Color(colorsPO.getValuesForegroundColor());
    RGB valuesForegroundRGB = new RGB(valuesForegroundColor.getRed(),
        valuesForegroundColor.getGreen(),
        valuesForegroundColor.getBlue());
    attributeValuesSelector.setColorValue(valuesForegroundRGB);
    
    // Sets the border color for profiling attributes components.
    Color borderColor = new Color(colorsPO.getBorderColor());
    RGB borderRGB = new RGB(borderColor.getRed(),
        borderColor.getGreen(),
        borderColor.getBlue());
    borderSelector.setColorValue(borderRGB);
    
    // The checkbox is stored under its own boolean key, apart from the color object.
    showAttributeNameButton.setSelection(options.getBooleanProperty("show.profiling.attribute.name"));
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() throws Throwable {
    RGB profilingBackgroundRGB = backgroundSelector.getColorValue();
    RGB profilingNameForegroundRGB = attributeNameSelector.getColorValue();
    RGB profilingValuesForegroundRGB = attributeValuesSelector.getColorValue();
    RGB profilingBorderRGB = borderSelector.getColorValue();
    // Saving reverses the loading: each selector's RGB is packed back into an integer through
    // Color. The four values go in background, name, values, border order, the order in which
    // initializeValues reads them.
    ProfilingAttributesPresentingColorsPO colorsPO = new ProfilingAttributesPresentingColorsPO(
        new Color(profilingBackgroundRGB.red, profilingBackgroundRGB.green, profilingBackgroundRGB.blue).getRGB(),
        new Color(profilingNameForegroundRGB.red, profilingNameForegroundRGB.green, profilingNameForegroundRGB.blue).getRGB(),
        new Color(profilingValuesForegroundRGB.red, profilingValuesForegroundRGB.green, profilingValuesForegroundRGB.blue).getRGB(),
        new Color(profilingBorderRGB.red, profilingBorderRGB.green, profilingBorderRGB.blue).getRGB());
    // A fresh object replaces the stored one under the same key, so all four colors are written
    // together.
    options.setObjectProperty("profiling.colors", colorsPO);
    
    options.setBooleanProperty("show.profiling.attribute.name", showAttributeNameButton.getSelection());
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "profiling.inline.attributes.option.pane";
  }
  
  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "attributes-rendering-page";
  }
}
