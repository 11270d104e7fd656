package ro.dalvetec.ui;

/**
 * Holds the file chooser shared by the application, so it remembers the last folder.
 */
public class FileChooserSingleton {
  /**
   * The chooser.
   */
  private static FileChooser instance;

  /**
   * @return The shared chooser, created on first use.
   */
  public static synchronized FileChooser getFileChooserInstance() {
    if (instance == null) {
      instance = new FileChooser();
    }
    return instance;
  }
}
