package ro.dalvetec.exml;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import ro.dalvetec.io.FileSystemUtil;
import ro.dalvetec.ui.application.AbstractFrameDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;

/**
 * Base class for descriptor of Oxygen main frame.
 */
public abstract class BaseOxygenMainFrameDescriptor extends AbstractFrameDescriptor {

  /**
   * Name of the samples directory for oXygen Editor.
   */
  public static final String SAMPLES_DIR_EDITOR = "ValteVikEditor"; //$NON-NLS-1$

  /**
   * Name of the samples directory for oXygen Author.
   */
  public static final String SAMPLES_DIR_AUTHOR = "ValteVikAuthor"; //$NON-NLS-1$

  /**
   * Name of the samples directory for oXygen Developer.
   */
  public static final String SAMPLES_DIR_DEVELOPER = "ValteVikDeveloper"; //$NON-NLS-1$

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#isSingleton()
   */
  public boolean isSingleton() {
    return true;
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#getAMFClassName()
   */
  public String getAMFClassName() {
    return "ro.dalvetec.exml.MainFrame";  //$NON-NLS-1$
  }

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#getDefaultWindowSize()
   */
  public int[] getDefaultWindowSize(){
  	Toolkit toolkit = Toolkit.getDefaultToolkit();
  	Dimension dim = toolkit.getScreenSize();
  	// Integer arithmetic multiplies before dividing, so a 1920x1080 screen gives 1280x720.
  	int width = dim.width * 2 / 3;
  	int height = dim.height * 2 / 3;
  	// The floor of 1000x700 applies even on smaller screens: 1280x800 gives 853x533, which is
  	// raised to 1000x700.
  	width = Math.max(width, 1000);
  	height = Math.max(height, 700);
    return new int[] {width, height};
  }
  
  /** 
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#getOptionsName()
   */
  public String getOptionsName() {
    return "Sa";  //$NON-NLS-1$
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#canHaveEnterpriseEdition()
   */
  public boolean canHaveEnterpriseEdition() {
  	return true;
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#hasAboutDialog()
   */
  public boolean hasAboutDialog() {
    return true;
  }

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#hasZipSupport()
   */
  public boolean hasZipSupport() {
    return true;
  }
  
  /**
   * Get the default name for the directory where samples are found.
   * 
   * @return The name (not full path) of the samples directory.
   */
  public String getDefaultSamplesDirName() {
    // Stays null for any installation type other than 1, 2 or 5.
    String defValue = null;
    // Installation types: 1 - Editor, 2 - Author, 5 - Developer
    if (BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.OXYGEN_XML_EDITOR_INSTALLATION) {
      defValue = SAMPLES_DIR_EDITOR;
    } else if (BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.OXYGEN_XML_AUTHOR_INSTALLATION) {
      defValue = SAMPLES_DIR_AUTHOR;
    } else if (BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.OXYGEN_XML_DEVELOPER_INSTALLATION) {
      defValue = SAMPLES_DIR_DEVELOPER;
    }
    return defValue;
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#containsProjectOnly(java.lang.String[])
   */
  public boolean containsProjectOnly(String[] urlsToOpen) {
    boolean containsSingleProject = false;
    // Only a single entry counts; null, empty or several entries give false.
    if (urlsToOpen != null && urlsToOpen.length == 1) {
      File projectFile = new File(urlsToOpen[0]);
      // The entry is read as a local path; it must exist as a regular file ending in xpr, and
      // calling equals on the literal gives false for a null extension.
      containsSingleProject = projectFile.exists() 
          && projectFile.isFile() 
          && "xpr".equals(FileSystemUtil.getExtension(projectFile.getName())); //$NON-NLS-1$
    }
    return containsSingleProject;
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#hasTipOfTheDay()
   */
  public boolean hasTipOfTheDay() {
    return true;
  }
  
  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#hasStartPage()
   */
  public boolean hasStartPage(){
    return true;
  }
}
