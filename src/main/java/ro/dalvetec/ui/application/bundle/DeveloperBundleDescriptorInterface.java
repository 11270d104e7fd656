/*
 * Developer bundle constants, implicitly public, static and final, read unqualified by
 * DeveloperBundleDescriptor and BundleDescriptorSingleton.
 */
package ro.dalvetec.ui.application.bundle;

/**
 * Developer bundle specific constants.
 */
public interface DeveloperBundleDescriptorInterface {
  String JAVA_HELPSET_FILE_DEVELOPER = "UserManual_developer.hs";
  String BUNDLE_NAME_OXYGEN_XML_DEVELOPER ="<oXygen/> XML Developer";  
  String PREFERENCES_DIR_OXYGEN_XML_DEVELOPER = "com.valtevik.developer";
}
