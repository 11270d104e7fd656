/*
 * Base for application window descriptors. It returns defaults: every optional feature off, no
 * tip-of-the-day resource, a fixed logo, no layout prefix and no default option pane. Its only
 * per-instance state is the standalone flag. BUNDLE_DESCRIPTOR is static, so all subclasses share
 * it. It is filled when the class initialises and refilled only by resetBundleDescriptorForTests.
 */
package ro.dalvetec.ui.application;

import ro.dalvetec.ui.application.bundle.BundleDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptorSingleton;

/**
 * Abstract descriptor of an application window
 */
public abstract class AbstractFrameDescriptor implements ApplicationMainFrameDescriptor {
    /**
     * Bundle descriptor for the current application
     */
    protected static BundleDescriptor BUNDLE_DESCRIPTOR = BundleDescriptorSingleton.getBundleDescriptor();
    /**
     * Stays false until setStandalone is called.
     */
    private boolean isStandalone  = false;
    

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#isMainInstalledProduct()
	 */
	@Override
	public boolean isMainInstalledProduct() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#canHaveEnterpriseEdition()
	 */
	@Override
	public boolean canHaveEnterpriseEdition() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#hasAboutDialog()
	 */
	@Override
	public boolean hasAboutDialog() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#isSingleton()
	 */
	@Override
	public boolean isSingleton() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#hasTipOfTheDay()
	 */
	@Override
	public boolean hasTipOfTheDay() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#hasStartPage()
	 */
	@Override
	public boolean hasStartPage() {
		return false;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getTipOfTheDayResourceName()
	 */
	@Override
	public String getTipOfTheDayResourceName() {
		return null;
	}
	
	/**
	 * Get the resource to the logo image
	 * 
	 * @return the resource
	 */
	@Override
	public String getLogoResource() {
	  return "/images/OxygenLogo70.png";
	}

	
	/**
	 * The setter is final, so subclasses cannot intercept it, though they may still override
	 * isStandalone.
	 */
	@Override
	public final void setStandalone(boolean isStandalone) {
	  this.isStandalone = isStandalone;
	}
	
	@Override
	public boolean isStandalone() {
    return isStandalone;
  }

  @Override
	public String getLayoutFileNamePrefix() {
		return "";
	}

	@Override
	public String getEditorAreaLayoutFileNamePrefix() {
		// Editor area layout files use this prefix, while the main layout prefix is empty.
		return "editorsArea-v";
	}

	@Override
	public String getLockFileNamePrefix() {
		// Reads the singleton on each call rather than the cached BUNDLE_DESCRIPTOR. A descriptor
		// reporting version 15.2 gives "oxygen15.2".
		return "oxygen"+BundleDescriptorSingleton.getBundleDescriptor().getVersion();
	}

	@Override
	public boolean hasZipSupport() {
		return false;
	}
	
	@Override
	public String getDefaultOptionPaneKey() {
		return null;
	}
	
	@Override
	public boolean containsProjectOnly(String[] projectPathOrURL) {
		// Returns false whatever paths are passed.
		return false;
	}

	/**
	 * Prints nothing; subclasses override it to show help.
	 */
	@Override
	public void printCommandLineHelp(String requestProductCode) {
	}

	/**
	   * Reset the bundle descriptor, for tests only.
	   */
  public void resetBundleDescriptorForTests() {
	// The field is static, so this replacement affects every descriptor instance and subclass at
	// once.
	BUNDLE_DESCRIPTOR = BundleDescriptorSingleton.getBundleDescriptor();
	}
}
