package com.valtevik.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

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
   * The started plug-in.
   */
  private static EditorPlugin plugin;

  /**
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  /**
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  /**
   * @return The started plug-in, null outside the workbench.
   */
  public static EditorPlugin getDefault() {
    return plugin;
  }

  /**
   * @param pageClassName The simple name of a preference page class of the plug-in.
   * @return The id the page is registered under in <code>plugin.xml</code>.
   */
  public static String computePreferencesPageID(String pageClassName) {
    return PLUGIN_ID + ".preferences." + pageClassName;
  }
}
