package ro.dalvetec.diff.ui;

import ro.dalvetec.diff.ui.splash.DiffDirectoriesApplicationSplashInfo;
import ro.dalvetec.diff.ui.splash.DiffDirectoriesSplashInfo;
import ro.dalvetec.diff.ui.splash.SyncroSVNDiffDirectoriesSplashInfo;
import ro.dalvetec.ui.application.AbstractFrameDescriptor;
import ro.dalvetec.ui.application.SplashInfo;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;

/**
 * Descriptor of the frame that compares directories.
 */
public class DiffDirectoriesFrameDescriptor extends AbstractFrameDescriptor {

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getAMFClassName()
   */
  @Override
  public String getAMFClassName() {
    return "ro.dalvetec.exml.MainFrame";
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
    return "DiffDirs";
  }

  /**
   * The diff bundle shows the application splash, the SVN client bundle its own, the other
   * bundles the plain one.
   * 
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getSplashInfo()
   */
  @Override
  public SplashInfo getSplashInfo() {
    SplashInfo splashInfo;
    int installationType = BUNDLE_DESCRIPTOR.getInstallationType();
    if (installationType == BundleDescriptor.OXYGEN_XML_DIFF_INSTALLATION) {
      splashInfo = new DiffDirectoriesApplicationSplashInfo();
    } else if (installationType == BundleDescriptor.SYNCRO_SVN_CLIENT_INSTALLATION) {
      splashInfo = new SyncroSVNDiffDirectoriesSplashInfo();
    } else {
      splashInfo = new DiffDirectoriesSplashInfo();
    }
    return splashInfo;
  }
}
