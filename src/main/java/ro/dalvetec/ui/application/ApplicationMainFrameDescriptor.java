package ro.dalvetec.ui.application;

/**
 * Describes an application that can be started as a main window: its splash, the class of its
 * main frame and the features it has.
 */
public interface ApplicationMainFrameDescriptor {

  /**
   * @return <code>true</code> if this application is the one the installed bundle starts.
   */
  boolean isMainInstalledProduct();

  /**
   * @return <code>true</code> if the application can have an enterprise edition.
   */
  boolean canHaveEnterpriseEdition();

  /**
   * @return <code>true</code> if the application has an About dialog.
   */
  boolean hasAboutDialog();

  /**
   * @return <code>true</code> if only one instance of the application may run.
   */
  boolean isSingleton();

  /**
   * @return <code>true</code> if the application shows tips of the day.
   */
  boolean hasTipOfTheDay();

  /**
   * @return <code>true</code> if the application has a start page.
   */
  boolean hasStartPage();

  /**
   * @return The resource holding the tips of the day, or <code>null</code>.
   */
  String getTipOfTheDayResourceName();

  /**
   * @return The resource of the logo image.
   */
  String getLogoResource();

  /**
   * @param isStandalone <code>true</code> if the application runs on its own.
   */
  void setStandalone(boolean isStandalone);

  /**
   * @return <code>true</code> if the application runs on its own.
   */
  boolean isStandalone();

  /**
   * @return The prefix of the layout file names.
   */
  String getLayoutFileNamePrefix();

  /**
   * @return The prefix of the editor area layout file names.
   */
  String getEditorAreaLayoutFileNamePrefix();

  /**
   * @return The prefix of the lock file name.
   */
  String getLockFileNamePrefix();

  /**
   * @return <code>true</code> if the application supports ZIP archives.
   */
  boolean hasZipSupport();

  /**
   * @return The key of the option page shown first, or <code>null</code>.
   */
  String getDefaultOptionPaneKey();

  /**
   * @param projectPathOrURL The paths or URLs given to open.
   * @return <code>true</code> if they name a single project only.
   */
  boolean containsProjectOnly(String[] projectPathOrURL);

  /**
   * Prints the command line help.
   * 
   * @param requestProductCode The product code the help is asked for.
   */
  void printCommandLineHelp(String requestProductCode);

  /**
   * @return The fully qualified name of the main frame class.
   */
  String getAMFClassName();

  /**
   * @return The default window size (width, height).
   */
  int[] getDefaultWindowSize();

  /**
   * @return The name of the options of this application.
   */
  String getOptionsName();

  /**
   * @return The splash of this application.
   */
  SplashInfo getSplashInfo();
}
