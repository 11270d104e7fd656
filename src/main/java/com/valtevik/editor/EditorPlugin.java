package com.valtevik.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in, started by the workbench as <code>plugin.xml</code> and
 * <code>META-INF/MANIFEST.MF</code> declare it.
 */
public class EditorPlugin extends AbstractUIPlugin {
  /**
   * The plug-in id, the bundle's symbolic name.
   */
  public static final String PLUGIN_ID = "com.valtevik.editor";

  /**
   * @param pageClassName The simple name of a preference page class of the plug-in.
   * @return The id the page is registered under in <code>plugin.xml</code>.
   */
  public static String computePreferencesPageID(String pageClassName) {
    return PLUGIN_ID + ".preferences." + pageClassName;
  }
}
