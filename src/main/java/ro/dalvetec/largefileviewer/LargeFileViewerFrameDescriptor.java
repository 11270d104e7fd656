/*
 * Describes the large file viewer's frame to the application framework: the class name of the
 * frame to build, a default window size, an options name and the splash information.
 */
package ro.dalvetec.largefileviewer;

import ro.dalvetec.ui.application.AbstractFrameDescriptor;
import ro.dalvetec.ui.application.SplashInfo;

/**
 * Descriptor of the large file viewer frame.
 */
public class LargeFileViewerFrameDescriptor extends AbstractFrameDescriptor {

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getAMFClassName()
   */
  @Override
  public String getAMFClassName() {
    // The frame class is given as a fully qualified name in text.
    return "ro.dalvetec.exml.MainFrame";
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getDefaultWindowSize()
   */
  @Override
  public int[] getDefaultWindowSize() {
    return new int[] {800, 600};
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getOptionsName()
   */
  @Override
  public String getOptionsName() {
    return "LargeFileViewer";
  }

  /**
   * @see ro.dalvetec.ui.application.ApplicationMainFrameDescriptor#getSplashInfo()
   */
  @Override
  public SplashInfo getSplashInfo() {
    // Each call makes a new splash info object.
    return new LargeFileViewerSplashInfo();
  }
}
