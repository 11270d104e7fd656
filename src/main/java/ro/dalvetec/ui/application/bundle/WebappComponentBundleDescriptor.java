/*
 * Describes the webapp bundle as a variant of the author bundle. It overrides the installation
 * type, preferences directory, license components, bundle name, application set and EULA, and
 * inherits every other method from AuthorBundleDescriptor. BundleDescriptorSingleton creates it
 * for the descriptor name "webapp".
 */
package ro.dalvetec.ui.application.bundle;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Descriptor for the component bundle of the Oxygen XML WebApp.
 * 
 */
public class WebappComponentBundleDescriptor extends AuthorBundleDescriptor {


  /**
   * Oxygen XML Webapp.
   */
  public static final String BUNDLE_NAME_WEBAPP ="Webapp";
  
  /**
   * Preferences directory for the WebApp component
   */
  public static final String PREFERENCES_DIR_OXYGEN_XML_WEBAPP = "com.valtevik.webapp";
  

  /*
   * @see ro.dalvetec.ui.application.bundle.AuthorBundleDescriptor#getInstallationType()
   * 
   */
  public int getInstallationType()
  {
    return WEBAPP_INSTALLATION;
  }
  

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getPreferencesDirectory()
   */
  public String getPreferencesDirectory() {
    return PREFERENCES_DIR_OXYGEN_XML_WEBAPP;
  }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getLicenseComponents()
   */
  public String[] getLicenseComponents() {
    List list = new ArrayList();
    list.add("Webapp");
    
    // Converts the one-item raw list to the array {"Webapp"}; the cast is needed because toArray
    // on a raw List is typed as returning Object[].
    return (String[]) list.toArray(new String[list.size()]);
  }

  
  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getBundleName()
   */
  public String getBundleName() {
    // Must differ from the author bundle name, because the singleton checks that name before this
    // one and would otherwise report "author".
    return BUNDLE_NAME_WEBAPP;
  }


  
  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#containsApplication(ro.dalvetec.ui.application.ApplicationMainFrameDescriptor)
   */
   public boolean containsApplication(ApplicationMainFrameDescriptor appDescriptor) {
      // Returns false for every frame descriptor, null included.
      return false;
   }

  /**
   * @see ro.dalvetec.ui.application.bundle.BundleDescriptor#getEulaFileName()
   */
  public String getEulaFileName() {
    return null;
  }
}
