package ro.dalvetec.ui.application.bundle;

/**
 * Contains the file name of the EULAs for the different types of installations.
 */
public interface EulaConstants {
  /**
   * EULA for oXygen XML Author.
   */
  public static final String EULA_AUTHOR = "EULA_ValteVik_Author.txt";
  /**
   * EULA for oXygen XML Developer.
   */
  public static final String EULA_DEVELOPER = "EULA_ValteVik_Developer.txt";
  /**
   * EULA for oXygen XML Editor.
   */
  public static final String EULA_EDITOR = "EULA_ValteVik_Editor.txt";
  /**
   * EULA for Syncro SVN Client.
   */
  public static final String EULA_SVN = "EULA_SyncroSVNClient.txt";
  /**
   * EULA for oXygen XML Diff.
   */
  public static final String EULA_DIFF = "EULA_ValteVik_Diff.txt";
}
