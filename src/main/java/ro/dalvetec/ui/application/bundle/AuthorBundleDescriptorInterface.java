package ro.dalvetec.ui.application.bundle;

/**
 * Shared constants for the Author bundles. AuthorComponentBundleDescriptor replaces the bundle
 * name and the preferences directory with its own values.
 */
public interface AuthorBundleDescriptorInterface {

  /**
   * File name for Java Help files related to Oxygen XML Author
   */
  static final String JAVA_HELPSET_FILE_AUTHOR = "UserManual_author.hs";

  /**
   * The bundle name used to identify a Oxygen XML Author bundle.
   */
  public static final String BUNDLE_NAME_OXYGEN_XML_AUTHOR = "<oXygen/> XML Author";

  /**
   * The preferences directory for the Oxygen XML Author bundle.
   */
  public static final String PREFERENCES_DIR_OXYGEN_XML_AUTHOR = "com.valtevik.author";

}
