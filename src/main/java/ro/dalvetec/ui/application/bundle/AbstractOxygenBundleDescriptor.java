package ro.dalvetec.ui.application.bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Supplies the release data, web addresses and support email shared by the Oxygen bundles.
 * Subclasses still provide the installation type, names, directories and applications.
 */
public abstract class AbstractOxygenBundleDescriptor implements BundleDescriptor {
    /**
     * The calendar.
     */
    private static final Calendar CALENDAR = new GregorianCalendar(2013, 5, 6);
    /**
     * <p>
     * Major date.
     * </p>
     */
    public static final Date MAJOR_RELEASE_DATE = CALENDAR.getTime();
    /**
     * <p>
     * Major version.
     * </p>
     */
    public static final String MAJOR_VERSION = "15";
    /**
     * <p>
     * Version.
     * </p>
     */
    public static final String VERSION = "15.2";
    /**
     * <p>
     * Website for Oxygen.
     * </p>
     */
    public static final String WEBSITE_OXYGEN =  "http://www.xml-vendor.example";
    /**
     * <p>
     * Buy url.
     * </p>
     */
    public static final String BUY_URL = "http://www.xml-vendor.example/buy.html";
    /**
     * <p>
     * Download url.
     * </p>
     */
    public static final String DOWNLOAD_URL = "http://www.xml-vendor.example/download.html";

    /**
     * <p>
     * Register url.
     * </p>
     */
    public static final String REGISTER_URL = "http://www.xml-vendor.example/register.html";
    /**
     * <p>
     * Activation code registre url.
     * </p>
     */
    public static final String ACTIVATION_CODE_URL = "http://www.xml-vendor.example/registerCode.html";
    
    /**
     * <p>
     * URL used to check new versions.
     * </p>
     */
    public static final String CHECK_VERSION_URL = "http://www.xml-vendor.example/oxygenVersion.php";

    /**
     * <p>
     * URL used to report a technical support problem.
     * </p>
     */
    public static final String TECH_SUPPORT_REPORT_PROBLEM_URL = "http://www.xml-vendor.example/techSupport.html";
    
    /**
     * <p>
     * URL used to get technical support.
     * </p>
     */
    public static final String TECH_SUPPORT_URL = "http://www.xml-vendor.example/support.html";

    @Override
    public Date getMajorReleaseDate() {
      // Built once from CALENDAR when the class loads, in the default time zone. The
      // GregorianCalendar month argument is zero-based. The same Date instance goes to every
      // caller, so a change made by one caller is seen by all.
      return MAJOR_RELEASE_DATE;
    }

    @Override
    public String getMajorVersion() {
      return MAJOR_VERSION;
    }
    
    @Override
    public String getVersion() {
      // Kept apart from MAJOR_VERSION; nothing derives one value from the other, so both must be
      // changed together.
      return VERSION;
    }
    
    @Override
    public String getWebsiteURL() {
      return WEBSITE_OXYGEN;
    }
    
    @Override
    public String getBuyURL() {
		return BUY_URL;
	}
    
    @Override
    public String getDownloadURL() {
    	return DOWNLOAD_URL;
    }
    
    @Override
    public String getRegisterURL() {
    	return REGISTER_URL;
    }
    
    @Override
    public String getActivationCodeURL() {
    	return ACTIVATION_CODE_URL;
    }
    
    @Override
    public String getCheckVersionURL() {
    	return CHECK_VERSION_URL;
    }

	@Override
	public String getTechSupportURL() {
		// The tech support URL is the report-problem page; the general support page comes from
		// getSupportCenterURL.
		return TECH_SUPPORT_REPORT_PROBLEM_URL;
	}

	@Override
	public String getSupportCenterURL() {
	  return TECH_SUPPORT_URL;
	}
	
  @Override
  public String getFeedbackURL() {
    // WEBSITE_OXYGEN has no trailing slash, so the path adds one. The result is the same string as
    // OXYGEN_FEEDBACK_URL in BundleDescriptor.
    return WEBSITE_OXYGEN + "/site-commons/php/feedback.php";
  }

  @Override
  public boolean hasResellers() {
    return true;
  }

  @Override
  public String getTechSupportEmailAddress() {
    // The constant comes from BundleDescriptor; SYNCRO_SVN_SUPPORT_EMAIL there is the other
    // choice.
    return OXYGEN_SUPPORT_EMAIL;
  }
}
