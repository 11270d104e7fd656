/*
 * Describes the editor bundle, which is the default. BundleDescriptorSingleton creates it for the
 * descriptor name "editor", and also when no name is found or the name matches no bundle. It
 * returns constants from EditorBundleDescriptorInterface and EulaConstants and inherits the rest
 * of the descriptor from AbstractOxygenBundleDescriptor.
 */
package ro.dalvetec.ui.application.bundle;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.exml.AuthorFrameDescriptor;
import ro.dalvetec.exml.DeveloperFrameDescriptor;
import ro.dalvetec.exml.EditorFrameDescriptor;
import ro.dalvetec.largefileviewer.LargeFileViewerFrameDescriptor;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.tree.TreeEditorFrameDescriptor;
import ro.dalvetec.xml.generator.XMLGeneratorFrameDescriptor;

/**
 * Oxygen XML Editor bundle descriptor.
 */
public class EditorBundleDescriptor extends AbstractOxygenBundleDescriptor 
                                   implements EditorBundleDescriptorInterface {
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getInstallationType()
   */
  public int getInstallationType() {
    // Inherited, since this class declares no such field.
    return OXYGEN_XML_EDITOR_INSTALLATION;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getPreferencesDirectory()
   */
  public String getPreferencesDirectory() {
	return PREFERENCES_DIR_OXYGEN_XML_EDITOR; 
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getLicenseComponents()
   */
  public String[] getLicenseComponents() {
    // A new single-entry array is built each call; the developer bundle lists this same entry
    // after its own.
    return new String[] {"XML-Editor"};
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getJavaHelpsetName()
   */
  public String getJavaHelpsetName() {
	return JAVA_HELPSET_FILE_EDITOR;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBundleName()
   */
  public String getBundleName() {
	// The singleton's description lookup tests this name first, so any bundle whose getBundleName
	// returns it is reported as "editor".
	return BUNDLE_NAME_OXYGEN_XML_EDITOR;
  }
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getProductImprovementIcon()
   */
  public String getProductImprovementIcon() {
    return "/images/ProductImprovementOxygen.jpg";
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#containsApplication(ro.dalvetec.ui.application.ApplicationMainFrameDescriptor)
   */
  public boolean containsApplication(ApplicationMainFrameDescriptor appDescriptor) {
    // Accepts the widest set among these bundles: nine frame descriptor types, including the
    // editor and author frames that the developer bundle leaves out. A null argument gives false.
    return appDescriptor instanceof EditorFrameDescriptor
         || appDescriptor instanceof AuthorFrameDescriptor
         || appDescriptor instanceof DeveloperFrameDescriptor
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
    return EulaConstants.EULA_EDITOR;
  }
}
