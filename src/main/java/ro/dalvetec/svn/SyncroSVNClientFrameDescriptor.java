package ro.dalvetec.svn;

import ro.dalvetec.ui.application.AbstractFrameDescriptor;
import ro.dalvetec.ui.application.SplashInfo;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;

/**
 * Descriptor of the SVN client main frame.
 */
public class SyncroSVNClientFrameDescriptor extends AbstractFrameDescriptor {

  /**
   * @see ro.dalvetec.ui.application.AbstractFrameDescriptor#isMainInstalledProduct()
   */
  @Override
  public boolean isMainInstalledProduct() {
    return BUNDLE_DESCRIPTOR.getInstallationType() == BundleDescriptor.SYNCRO_SVN_CLIENT_INSTALLATION;
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getAMFClassName()
   */
  @Override
  public String getAMFClassName() {
    return "ro.dalvetec.svn.SvnMainFrame";
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getDefaultWindowSize()
   */
  @Override
  public int[] getDefaultWindowSize() {
    return new int[] {1000, 700};
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getOptionsName()
   */
  @Override
  public String getOptionsName() {
    return "Svn";
  }

  /**
   * The standalone client has its own splash; inside the other bundles the SVN splash is shown.
   * 
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getSplashInfo()
   */
  @Override
  public SplashInfo getSplashInfo() {
    return isMainInstalledProduct() ? new SyncroSVNClientSplashInfo() : new SVNSplashInfo();
  }
}
