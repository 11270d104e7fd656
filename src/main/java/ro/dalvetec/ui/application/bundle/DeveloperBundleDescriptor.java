/*
 * Describes the developer bundle by returning fixed values. The installation type, preferences
 * directory, helpset and bundle name come from constants, the EULA name comes from EulaConstants,
 * and the other descriptor methods are inherited from AbstractOxygenBundleDescriptor.
 * BundleDescriptorSingleton creates this class for the descriptor name "developer". It maps the
 * instance back to that name by comparing getBundleName with BUNDLE_NAME_OXYGEN_XML_DEVELOPER.
 */
package ro.dalvetec.ui.application.bundle;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.exml.DeveloperFrameDescriptor;
import ro.dalvetec.largefileviewer.LargeFileViewerFrameDescriptor;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.tree.TreeEditorFrameDescriptor;
import ro.dalvetec.xml.generator.XMLGeneratorFrameDescriptor;

/**
 * Oxygen XML Developer bundle descriptor.
 */
public class DeveloperBundleDescriptor extends AbstractOxygenBundleDescriptor 
                                       implements DeveloperBundleDescriptorInterface {
	
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getInstallationType()
   */
  public int getInstallationType() {
    return OXYGEN_XML_DEVELOPER_INSTALLATION;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getPreferencesDirectory()
   */
  public String getPreferencesDirectory() {
    return PREFERENCES_DIR_OXYGEN_XML_DEVELOPER;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getLicenseComponents()
   */
  public String[] getLicenseComponents() {
    // A new array is built on every call, so a caller that changes its copy does not affect later
    // calls; the developer entry comes before the editor entry.
    return new String[] {"XML-Developer", "XML-Editor"};
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getJavaHelpsetName()
   */
  public String getJavaHelpsetName() {
    return JAVA_HELPSET_FILE_DEVELOPER;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBundleName()
   */
  public String getBundleName() {
    // The singleton's description lookup tests the editor and author names before this one, so
    // this constant must differ from both for "developer" to be returned.
    return BUNDLE_NAME_OXYGEN_XML_DEVELOPER;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getProductImprovementIcon()
   */
  public String getProductImprovementIcon() {
    return "/images/ProductImprovementDeveloper.jpg";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#containsApplication(ro.dalvetec.ui.application.ApplicationMainFrameDescriptor)
   */
  public boolean containsApplication(ApplicationMainFrameDescriptor appDescriptor) {
    // Accepts seven frame descriptor types, which are the editor bundle's list without the editor
    // and author frames. A null argument fails every instanceof test and yields false.
    return appDescriptor instanceof DeveloperFrameDescriptor
         || appDescriptor instanceof SyncroSVNClientFrameDescriptor
         || appDescriptor instanceof LargeFileViewerFrameDescriptor
         || appDescriptor instanceof DiffFilesFrameDescriptor
         || appDescriptor instanceof DiffDirectoriesFrameDescriptor
         || appDescriptor instanceof TreeEditorFrameDescriptor
         || appDescriptor instanceof XMLGeneratorFrameDescriptor;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getEulaFileName()
   */
  public String getEulaFileName() {
    return EulaConstants.EULA_DEVELOPER;
  }
}
