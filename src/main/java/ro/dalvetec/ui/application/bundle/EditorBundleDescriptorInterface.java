/*
 * Editor bundle constants, implicitly public static final, read unqualified by
 * EditorBundleDescriptor and by BundleDescriptorSingleton.
 */
package ro.dalvetec.ui.application.bundle;

/**
 * Editor bundle specific constants.
 */
public interface EditorBundleDescriptorInterface {
  String JAVA_HELPSET_FILE_EDITOR = "UserManual_editor.hs";
  String BUNDLE_NAME_OXYGEN_XML_EDITOR ="<oXygen/> XML Editor";
  String PREFERENCES_DIR_OXYGEN_XML_EDITOR = "com.valtevik";
}
