package com.valtevik.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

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
   * The plug-in, created by the workbench when the bundle starts.
   */
  private static EditorPlugin plugin;

  /**
   * Constructor, called when the bundle starts: the plug-in's workspace becomes the one the code
   * sees.
   */
  public EditorPlugin() {
    plugin = this;
    PluginWorkspaceProvider.setPluginWorkspace(new EclipsePluginWorkspace());
  }

  /**
   * @return The plug-in.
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

  /**
   * @return The active window of the workbench, null when none is active.
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow() {
    return plugin.getWorkbench().getActiveWorkbenchWindow();
  }

  /**
   * Runs a task on the user interface thread once the workbench has an active window.
   *
   * @param runnable The task.
   */
  public static void executeAfterWorkbenchCreation(final Runnable runnable) {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        if (getActiveWorkbenchWindow() != null) {
          runnable.run();
        } else {
          // No window yet: ask again later.
          Display.getDefault().timerExec(500, this);
        }
      }
    });
  }
}
