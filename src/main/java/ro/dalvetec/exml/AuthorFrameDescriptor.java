/*
 * Describes the Author main frame: which installation types make it the main installed product,
 * and which splash screen it shows at start.
 */
package ro.dalvetec.exml;

import ro.dalvetec.ui.application.SplashInfo;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;

/**
 * Descriptor of the Author main frame.
 */
public class AuthorFrameDescriptor extends BaseOxygenMainFrameDescriptor {

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#isMainInstalledProduct()
   */
  @Override
  public boolean isMainInstalledProduct() {
    // Either the full Author installation or the Author component installation makes this frame
    // the main product.
    return BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.OXYGEN_XML_AUTHOR_INSTALLATION
        || BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.AUTHOR_COMPONENT_INSTALLATION;
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getSplashInfo()
   */
  @Override
  public SplashInfo getSplashInfo() {
    return new AuthorSplashInfo();
  }
}
