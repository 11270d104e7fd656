package ro.dalvetec.exml.workspace.api;

/**
 * Gives the workspace of the application the code runs in.
 */
public class PluginWorkspaceProvider {
  /**
   * The workspace, set when the application starts.
   */
  private static PluginWorkspace pluginWorkspace;

  /**
   * @return The workspace, null before the application set it.
   */
  public static PluginWorkspace getPluginWorkspace() {
    return pluginWorkspace;
  }

  /**
   * @param workspace The workspace of the application.
   */
  public static void setPluginWorkspace(PluginWorkspace workspace) {
    pluginWorkspace = workspace;
  }
}
