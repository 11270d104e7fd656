package ro.dalvetec.svn.wc.manager;

/**
 * Gives the working copies manager of the SVN client.
 */
public class WorkingCopiesManagerProvider {
  /**
   * The manager, loaded from the options on first use.
   */
  private static WorkingCopiesManager manager;

  /**
   * @return The working copies manager.
   */
  public static synchronized WorkingCopiesManager getManager() {
    if (manager == null) {
      manager = new WorkingCopiesManager();
    }
    return manager;
  }
}
