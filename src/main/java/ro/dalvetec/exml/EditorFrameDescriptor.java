/*
 * Describes the Editor main frame: it is the main installed product only in the Editor
 * installation, and it shows the Editor splash screen.
 */
package ro.dalvetec.exml;

import ro.dalvetec.ui.application.SplashInfo;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;

/**
 * Descriptor of the Editor main frame.
 */
public class EditorFrameDescriptor extends BaseOxygenMainFrameDescriptor {

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#isMainInstalledProduct()
   */
  @Override
  public boolean isMainInstalledProduct() {
    // Every other installation type, the Author ones included, gives false.
    return BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.OXYGEN_XML_EDITOR_INSTALLATION;
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getSplashInfo()
   */
  @Override
  public SplashInfo getSplashInfo() {
    return new EditorSplashInfo();
  }
}
