package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.options.OptionListener;
import ro.dalvetec.exml.options.Options;

/**
 * Base of the plug-in's preference pages. A page builds its controls, loads them from the options
 * when it is shown and saves them to the options on OK or Apply.
 */
public abstract class DefaultPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(DefaultPreferencePage.class.getName());
  /**
   * Translates the texts of the page.
   */
  protected static final Messages translator = MessagesProvider.getMessages();
  /**
   * The options the page shows.
   */
  protected final Options options = Options.getInstance();
  /**
   * The listeners that reload the page, removed when it is disposed.
   */
  private final List<OptionListener> listeners = new ArrayList<OptionListener>();
  /**
   * The color selectors, by the key of the option they show.
   */
  private final Map<String, ColorSelector> colorSelectors = new LinkedHashMap<String, ColorSelector>();
  /**
   * <code>true</code> while the page saves its values.
   */
  private boolean saving;

  /**
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  @Override
  public void init(IWorkbench workbench) {
    // The options are read when the contents are created.
  }

  /**
   * Creates the controls of the page and loads their values.
   *
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createContents(Composite parent) {
    Composite contents = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);
    createPageContents(contents);
    initializeValues();
    return contents;
  }

  /**
   * Saves the values of the page.
   *
   * @see org.eclipse.jface.preference.PreferencePage#performOk()
   */
  @Override
  public boolean performOk() {
    if (getControl() != null) {
      saving = true;
      try {
        saveValues();
      } catch (Throwable t) {
        logger.error("Cannot save the options of the " + getOptionPaneKey() + " page", t);
        setErrorMessage(t.getMessage());
        return false;
      } finally {
        saving = false;
      }
    }
    return true;
  }

  /**
   * Sets the color selectors back to the defaults of a fresh install.
   *
   * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
   */
  @Override
  protected void performDefaults() {
    for (Map.Entry<String, ColorSelector> selector : colorSelectors.entrySet()) {
      String color = options.getDefaultStringProperty(selector.getKey());
      if (color != null) {
        selector.getValue().setColorValue(WidgetFactory.toRgb(color));
      }
    }
    super.performDefaults();
  }

  /**
   * @param parent The parent.
   * @param key The key of the color option the selector shows, as <code>#RRGGBB</code>.
   * @return A color selector, set back to the option's default by Restore Defaults.
   */
  protected ColorSelector createPreferenceColorSelector(Composite parent, String key) {
    ColorSelector selector = new ColorSelector(parent);
    colorSelectors.put(key, selector);
    return selector;
  }

  /**
   * Reloads the page whenever the option with the given key is set from elsewhere, for example
   * from another page or from the editor.
   *
   * @param options The options.
   * @param key The key of the option.
   */
  protected void registerOptionPane(Options options, String key) {
    OptionListener listener = new OptionListener(key) {
      @Override
      public void optionChanged() {
        Control control = getControl();
        if (!saving && control != null && !control.isDisposed()) {
          initializeValues();
        }
      }
    };
    listeners.add(listener);
    options.addPropertyListener(listener);
  }

  /**
   * @see org.eclipse.jface.dialogs.DialogPage#dispose()
   */
  @Override
  public void dispose() {
    for (OptionListener listener : listeners) {
      options.removePropertyListener(listener);
    }
    listeners.clear();
    super.dispose();
  }

  /**
   * @param parent The parent, with a grid layout of one column.
   * @return The controls of the page.
   */
  protected abstract Control createPageContents(Composite parent);

  /**
   * Shows the values from the options in the controls.
   */
  protected abstract void initializeValues();

  /**
   * Saves the values of the controls in the options.
   *
   * @throws Throwable When a value cannot be saved.
   */
  protected abstract void saveValues() throws Throwable;

  /**
   * @return The key of the page among the option pages.
   */
  protected abstract String getOptionPaneKey();

  /**
   * @return The id of the help page that describes this page.
   */
  public abstract String getHelpPageID();
}
