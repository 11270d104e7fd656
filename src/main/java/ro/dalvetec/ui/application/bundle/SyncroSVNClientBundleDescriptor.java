/*
 * Describes the SVN client bundle by implementing BundleDescriptor directly, so every descriptor
 * method returns a class constant or literal written here. Its containsApplication admits the SVN
 * client frame plus the two diff frames. BundleDescriptorSingleton creates it for the descriptor
 * name "svnClient".
 */
package ro.dalvetec.ui.application.bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Syncro SVN Client bundle descriptor.
 */
public class SyncroSVNClientBundleDescriptor implements BundleDescriptor {
  /**
   * VERSION and MAJOR_VERSION are separate literals, so a version change must update both to keep
   * the major part matching.
   */
  public static final String VERSION = "9.1";
  public static final String MAJOR_VERSION = "9";
  
  /**
   * GregorianCalendar months count from zero, so the middle argument is one less than the calendar
   * month meant. This field must stay above MAJOR_RELEASE_DATE, because static fields initialize
   * in textual order and the date reads this one.
   */
  private static Calendar CALENDAR = new GregorianCalendar(2013, 5, 25);
  /**
   * Evaluated once at class load; each getMajorReleaseDate call returns this same Date instance.
   */
  private static final Date MAJOR_RELEASE_DATE = CALENDAR.getTime();
  
  public static final String JAVA_HELPSET_FILE_SVN_CLIENT = "UserManual_svnClient.hs";
  /**
   * Compared by getBundleDescriptorDescription after the editor, author and developer names to
   * yield "svnClient", so it must stay distinct from them.
   */
  public static final String BUNDLE_NAME_SVN_CLIENT ="Syncro SVN Client";  
  public static final String DOWNLOAD_URL_SVN_CLIENT = "http://www.vendor-two.example/download.html";
  public static final String PREFERENCES_DIR_SYNCRO_SVN_CLIENT = "com.syncrosvnclient";
  public static final String CHECK_VERSION_URL_SVN_CLIENT = "http://www.vendor-two.example/svnClientVersion.php";
  public static final String ACTIVATION_CODE_URL_SVN_CLIENT = "http://www.vendor-two.example/registerCode.html";
  public static final String REGISTER_URL_SVN_CLIENT = "http://www.vendor-two.example/register.html";
  public static final String BUY_URL_SVN_CLIENT = "http://www.vendor-two.example/buy.html";
  public static final String TECH_SUPPORT_URL_SVN_CLIENT = "http://www.vendor-two.example/contact.html";
  public static final String TECH_SUPPORT_REPORT_PROBLEM_URL_SVN_CLIENT = "http://www.vendor-two.example/techSupport.html";
  public static final String WEBSITE_SVNCLIENT = "http://www.vendor-two.example";
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getActivationCodeURL()
   */
  public String getActivationCodeURL() {
    return ACTIVATION_CODE_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBuyURL()
   */
  public String getBuyURL() {
    return BUY_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getCheckVersionURL()
   */
  public String getCheckVersionURL() {
    return CHECK_VERSION_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getDownloadURL()
   */
  public String getDownloadURL() {
    return DOWNLOAD_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getInstallationType()
   */
  public int getInstallationType() {
    // Resolved through BundleDescriptor, since this class declares no such field and implements
    // only that interface.
    return SYNCRO_SVN_CLIENT_INSTALLATION;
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
    return PREFERENCES_DIR_SYNCRO_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getRegisterURL()
   */
  public String getRegisterURL() {
    return REGISTER_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getTechSupportURL()
   */
  public String getTechSupportURL() {
    // Returns the report-problem constant, while TECH_SUPPORT_URL_SVN_CLIENT is the one returned
    // by getSupportCenterURL below.
    return TECH_SUPPORT_REPORT_PROBLEM_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getWebsiteURL()
   */
  public String getWebsiteURL() {
    return WEBSITE_SVNCLIENT;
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
    return new String[] {"SVN-Client"};
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getJavaHelpsetName()
   */
  public String getJavaHelpsetName() {
	return JAVA_HELPSET_FILE_SVN_CLIENT;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBundleName()
   */
  public String getBundleName() {
	return BUNDLE_NAME_SVN_CLIENT;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getProductImprovementIcon()
   */
  public String getProductImprovementIcon() {
    return "/images/ProductImprovementSVN.jpg";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getSupportCenterURL()
   */
  public String getSupportCenterURL() {
    return TECH_SUPPORT_URL_SVN_CLIENT;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getFeedbackURL()
   */
  public String getFeedbackURL() {
    // This feedback URL and the support address below are literals rather than class constants, so
    // other classes cannot read them as fields.
    return "http://www.vendor-two.example/site-commons/php/feedback.php";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getTechSupportEmailAddress()
   */
  public String getTechSupportEmailAddress() {
    return "support@vendor-two.example";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#containsApplication(ro.dalvetec.ui.application.ApplicationMainFrameDescriptor)
   */
  public boolean containsApplication(ApplicationMainFrameDescriptor appDescriptor) {
    // Accepts three frame types: the SVN client frame and the two diff frames, but none of the
    // editor, author or developer frames. A null argument gives false.
    return appDescriptor instanceof SyncroSVNClientFrameDescriptor
        || appDescriptor instanceof DiffFilesFrameDescriptor
        || appDescriptor instanceof DiffDirectoriesFrameDescriptor;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getEulaFileName()
   */
  public String getEulaFileName() {
    // Takes its name from the shared EulaConstants, whereas the webapp bundle returns null here.
    return EulaConstants.EULA_SVN;
  }
}
