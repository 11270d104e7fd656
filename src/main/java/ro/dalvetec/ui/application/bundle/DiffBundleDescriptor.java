/*
 * Describes the diff bundle by implementing BundleDescriptor directly and returning class
 * constants for its version, release date, helpset, name, preferences directory and service URLs.
 * It extends no base class, unlike the developer and editor descriptors, so every descriptor
 * method is written out here. Its containsApplication limits the bundle to the file and directory
 * diff frames. BundleDescriptorSingleton builds it for the descriptor name "diff".
 */
package ro.dalvetec.ui.application.bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Oxygen XML Diff in File/Directory mode bundle descriptor.
 */
public class DiffBundleDescriptor implements BundleDescriptor {
  public static final String VERSION = "4.0";
  public static final String MAJOR_VERSION = "4";
  
  /**
   * GregorianCalendar months count from zero, so the middle argument is one less than the calendar
   * month meant. This field must stay above MAJOR_RELEASE_DATE, because static fields initialize
   * in textual order and the date reads this one.
   */
  private static Calendar CALENDAR = new GregorianCalendar(2011, 6, 19);
  /**
   * Computed once when the class loads; getMajorReleaseDate hands out this same Date object on
   * every call.
   */
  private static final Date MAJOR_RELEASE_DATE = CALENDAR.getTime();
  
  public static final String JAVA_HELPSET_FILE_DIFF = "UserManual_diff.hs";
  /**
   * BundleDescriptorSingleton.getBundleDescriptorDescription compares getBundleName with this
   * constant to return "diff". It does so only after testing the editor, author, developer and SVN
   * client names, so this value must differ from all of those.
   */
  public static final String BUNDLE_NAME_DIFF ="<oXygen/> XML Diff";  
  public static final String DOWNLOAD_URL_OXYGEN_DIFF = "http://www.vendor-one.example/diff/download.html";
  public static final String PREFERENCES_DIR_DIFF = "com.valtevik.diff";
  public static final String CHECK_VERSION_URL_OXYGEN_DIFF = "http://www.vendor-one.example/diff/oxygenDiffVersion.php";
  public static final String REGISTER_URL_OXYGEN_DIFF = "http://www.vendor-one.example/diff/register.html";
  public static final String ACTIVATION_CODE_URL_OXYGEN_DIFF = "http://www.vendor-one.example/diff/registerCode.html";
  public static final String BUY_URL_OXYGEN_DIFF = "http://www.vendor-one.example/diff/buy.html";
  public static final String TECH_SUPPORT_URL_OXYGEN_DIFF = "http://www.vendor-one.example/support.html";
  public static final String TECH_SUPPORT_REPORT_PROBLEM_URL_OXYGEN_DIFF = "http://www.vendor-one.example/techSupport.html";
  public static final String WEBSITE_OXYGEN_XML_DIFF = "http://www.vendor-one.example/diff";

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getActivationCodeURL()
   */
  public String getActivationCodeURL() {
    return ACTIVATION_CODE_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBuyURL()
   */
  public String getBuyURL() {
    return BUY_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getCheckVersionURL()
   */
  public String getCheckVersionURL() {
    return CHECK_VERSION_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getDownloadURL()
   */
  public String getDownloadURL() {
    return DOWNLOAD_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getInstallationType()
   */
  public int getInstallationType() {
    // Resolved through BundleDescriptor, since this class declares no such field and implements
    // only that interface.
    return OXYGEN_XML_DIFF_INSTALLATION;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getMajorReleaseDate()
   */
  public Date getMajorReleaseDate() {
    return MAJOR_RELEASE_DATE;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getMajorVersion()
   */
  public String getMajorVersion() {
    return MAJOR_VERSION;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getVersion()
   */
  public String getVersion() {
    return VERSION;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getPreferencesDirectory()
   */
  public String getPreferencesDirectory() {
    return PREFERENCES_DIR_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getRegisterURL()
   */
  public String getRegisterURL() {
    return REGISTER_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getTechSupportURL()
   */
  public String getTechSupportURL() {
    // Returns the report-problem constant, while TECH_SUPPORT_URL_OXYGEN_DIFF is the one returned
    // by getSupportCenterURL.
    return TECH_SUPPORT_REPORT_PROBLEM_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getWebsiteURL()
   */
  public String getWebsiteURL() {
    return WEBSITE_OXYGEN_XML_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#hasResellers()
   */
  public boolean hasResellers() {
    return false;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getLicenseComponents()
   */
  public String[] getLicenseComponents() {
    // A fresh one-element array is built each call, so callers can alter it without affecting
    // later calls.
    return new String[] {"Diff-App"};
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getJavaHelpsetName()
   */
  public String getJavaHelpsetName() {
	return JAVA_HELPSET_FILE_DIFF;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBundleName()
   */
  public String getBundleName() {
	return BUNDLE_NAME_DIFF;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getProductImprovementIcon()
   */
  public String getProductImprovementIcon() {
    return "/images/ProductImprovementDiffFiles.jpg";
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getSupportCenterURL()
   */
  public String getSupportCenterURL() {
    return TECH_SUPPORT_URL_OXYGEN_DIFF;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getFeedbackURL()
   */
  public String getFeedbackURL() {
    // This feedback URL and the support address below are literals rather than class constants, so
    // other classes cannot read them as fields.
    return "http://www.vendor-one.example/site-commons/php/feedback.php";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getTechSupportEmailAddress()
   */
  public String getTechSupportEmailAddress() {
    return "support@vendor-one.example";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#containsApplication(ro.dalvetec.ui.application.ApplicationMainFrameDescriptor)
   */
  public boolean containsApplication(ApplicationMainFrameDescriptor appDescriptor) {
    // Accepts only the two diff frame types, a pair that the editor, developer and SVN client
    // bundles also include; a null argument gives false.
    return appDescriptor instanceof DiffFilesFrameDescriptor
        || appDescriptor instanceof DiffDirectoriesFrameDescriptor;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getEulaFileName()
   */
  public String getEulaFileName() {
    return EulaConstants.EULA_DIFF;
  }
}
