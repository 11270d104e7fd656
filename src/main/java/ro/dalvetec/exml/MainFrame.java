package ro.dalvetec.exml;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptorSingleton;

/**
 * The main window of the application, created from the name its descriptor gives in
 * {@link ApplicationMainFrameDescriptor#getAMFClassName()}.
 */
public class MainFrame extends JFrame {

  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor. The title is the bundle's name and version, the size the descriptor's default
   * window size and the icon its logo.
   * 
   * @param frameDescriptor The descriptor of the application.
   */
  public MainFrame(ApplicationMainFrameDescriptor frameDescriptor) {
    BundleDescriptor bundleDescriptor = BundleDescriptorSingleton.getBundleDescriptor();
    setTitle(bundleDescriptor.getBundleName() + " " + bundleDescriptor.getVersion());
    int[] size = frameDescriptor.getDefaultWindowSize();
    setSize(size[0], size[1]);
    URL logo = MainFrame.class.getResource(frameDescriptor.getLogoResource());
    if (logo != null) {
      setIconImage(new ImageIcon(logo).getImage());
    }
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(null);
  }
}
