package ro.dalvetec.ui.application.bundle;

import java.util.Date;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Describes an installation bundle.
 */
public interface BundleDescriptor {
  
	/**
	 * Name of the configuration file for WebApp
	 */
  String WEBAPP_DESCRIPTOR_CONTENT = "webapp";
	/**
	 * Name of the configuration file for Editor
	 */
  final static String EDITOR_DESCRIPTOR_CONTENT = "editor";
	/**
	 * Name of the configuration file for Author
	 */
  final static String AUTHOR_DESCRIPTOR_CONTENT = "author";
  /**
   * Name of the configuration file for Developer
   */
  final static String DEVELOPER_DESCRIPTOR_CONTENT = "developer";
	/**
	 * Name of the configuration file for DIFF utility
	 */
  final static String DIFF_DESCRIPTOR_CONTENT = "diff";
	/**
	 * Name of the configuration file for SVN Client utility
	 */
  final static String SVN_CLIENT_DESCRIPTOR_CONTENT = "svnClient";
	/**
	 * Name of the configuration file for Author Component
	 */
  final static String AUTHOR_COMPONENT_DESCRIPTOR_CONTENT = "component";
	/**
	 * File where XML content bundle descriptors are located
	 */
	final static String DESCRIPTOR_FILENAME = "bundle.descriptor";
  /**
   * Id of the installation bundle for Oxygen XML DIFF utility. Value is 0.
   */
  public static final int OXYGEN_XML_DIFF_INSTALLATION = 0;
  /**
   * Id of the installation bundle for Oxygen XML Editor utility. Value is 1.
   */
  public static final int OXYGEN_XML_EDITOR_INSTALLATION = 1;
  /**
   * Id of the installation bundle for Oxygen XML Author utility. Value is 2.
   */
  public static final int OXYGEN_XML_AUTHOR_INSTALLATION = 2;
 /**
  * Id of the installation bundle for Syncro SVN Client. Value is 3.
  */
  public static final int SYNCRO_SVN_CLIENT_INSTALLATION = 3;
 /**
  * Id of the installation bundle for Oxygen XML Author Component. Value is 4.
  */
  public static final int AUTHOR_COMPONENT_INSTALLATION = 4;
 /**
  * Id of the installation bundle for Developer. Value is 5.
  */
  public static final int OXYGEN_XML_DEVELOPER_INSTALLATION = 5;  
 /**
  * Id of the installation bundle for WebApp. Value is 6.
  */
  public static final int WEBAPP_INSTALLATION = 6;  
  /**
   * The url where the SyncroSVN product adds it's feedback.
   */
	static final String SYNCRO_SVN_FEEDBACK_URL = "http://www.svn-vendor.example/site-commons/php/feedback.php";

  /**
   * The url where the Oxygen product adds it's feedback.
   */
  final static String OXYGEN_FEEDBACK_URL = "http://www.xml-vendor.example/site-commons/php/feedback.php";

  
  /**
   * Oxygen XML support email address. 
   */
  final static String OXYGEN_SUPPORT_EMAIL = "support@xml-vendor.example";

  /**
   * SyncroSVN Client support email address. 
   */
  final static String SYNCRO_SVN_SUPPORT_EMAIL = "support@svn-vendor.example";
  
	/**
	 * Get major version
	 * 
	 * @return the major version
	 */
  String getMajorVersion();

  /**
	 * Get version
	 * 
	 * @return the version
	 */
  String getVersion();

  /**
	 * Get release date
	 * 
	 * @return the release date
	 */
  Date getMajorReleaseDate();

	/**
	 * Get preferences directory
	 * 
	 * @return the preferences directory
	 */
  String getPreferencesDirectory();

  /**
	 * Get the register URL
	 * 
	 * @return the URL
	 */
  String getRegisterURL();

  /**
	 * Get the buy URL
	 * 
	 * @return the URL
	 */
  String getBuyURL();

  /**
	 * Get the activation code URL
	 * 
	 * @return the URL
	 */
  String getActivationCodeURL();

  /**
	 * Get the report problem URL
	 * 
	 * @return the URL
	 */
  String getTechSupportURL();

	/**
	 * Get the support center URL
	 * 
	 * @return the URL
	 */
  String getSupportCenterURL();

  /**
	 * Get the website URL
	 * 
	 * @return the URL
	 */
  String getWebsiteURL();

  /**
	 * Get the installation type
	 * 
	 * @return the type
	 */
  int getInstallationType();

  /**
	 * Get the name of the bundle
	 * 
	 * @return the name of the bundle
	 */
  String getBundleName();

  /**
	 * Get check version url
	 * 
	 * @return the URL
	 */
  String getCheckVersionURL();

  /**
	 * Get download URL
	 * 
	 * @return the URL
	 */
  String getDownloadURL();

  /**
	 * True if this bundle has resellers
	 * 
	 * @return if this bundle has resellers
	 */
  boolean hasResellers();

	/**
	 * Gets a list of EULA components
	 * 
	 * @return a list of EULA components
	 */
  String []getLicenseComponents();

  /**
   * Get the Java Help helpset file name.
   * 
   * @return the name
   */
  String getJavaHelpsetName();

  /**
   * Get the product improvement image path.
   * 
   * @return the product improvement icon image name path.
   */
  String getProductImprovementIcon();
  
  /**
   * Get the URL where the application will submit it's feedback.
   *   
   * @return this application's feedback URL.
   */
  String getFeedbackURL();

  /**
   * Get the technical support email address.
   * @return required email address
   */
  String getTechSupportEmailAddress();

  /**
   * Check if this applications is executed within the application descriptor 
   *    
   * @param desc Frame descriptor which is checked
   * @return true if the application is executed within the application descriptor 
   */
  boolean containsApplication(ApplicationMainFrameDescriptor desc);
  
  /**
   * Get the name of the EULA file from the installation jar (no path included).
   * 
   * @return name of the EULA file. 
   */
  public String getEulaFileName();
}
