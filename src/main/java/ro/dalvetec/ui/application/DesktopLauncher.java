package ro.dalvetec.ui.application;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.exml.AuthorFrameDescriptor;
import ro.dalvetec.exml.DeveloperFrameDescriptor;
import ro.dalvetec.exml.EditorFrameDescriptor;
import ro.dalvetec.exml.OxygenSystemProperties;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptorSingleton;

/**
 * Starts the desktop application of the installed bundle: shows its splash, then its main frame.
 * <p>
 * The bundle is the one {@link BundleDescriptorSingleton} detects. The splash is left out when the
 * <code>com.valtevik.splash</code> system property is <code>false</code>. The main frame class,
 * named by {@link ApplicationMainFrameDescriptor#getAMFClassName()}, is a {@link JFrame} with a
 * public constructor taking the {@link ApplicationMainFrameDescriptor}.
 * </p>
 */
public class DesktopLauncher {

  /**
   * @return The descriptor of the application the installed bundle starts, or <code>null</code>
   * when the bundle holds no desktop application.
   */
  public static ApplicationMainFrameDescriptor findMainApplication() {
    BundleDescriptor bundleDescriptor = BundleDescriptorSingleton.getBundleDescriptor();
    ApplicationMainFrameDescriptor[] applications = new ApplicationMainFrameDescriptor[] {
        new EditorFrameDescriptor(),
        new AuthorFrameDescriptor(),
        new DeveloperFrameDescriptor(),
        new SyncroSVNClientFrameDescriptor(),
        new DiffFilesFrameDescriptor()};
    ApplicationMainFrameDescriptor found = null;
    for (ApplicationMainFrameDescriptor application : applications) {
      if (application.isMainInstalledProduct() && bundleDescriptor.containsApplication(application)) {
        found = application;
        break;
      }
    }
    return found;
  }

  /**
   * Creates the main frame of an application.
   * 
   * @param frameDescriptor The application.
   * @return The main frame, not shown yet.
   * @throws ReflectiveOperationException If the class named by the descriptor cannot be created.
   */
  public static JFrame createMainFrame(ApplicationMainFrameDescriptor frameDescriptor)
      throws ReflectiveOperationException {
    return (JFrame) Class.forName(frameDescriptor.getAMFClassName())
        .getConstructor(ApplicationMainFrameDescriptor.class).newInstance(frameDescriptor);
  }

  /**
   * Creates the splash of an application, unless the splash is turned off.
   * 
   * @param frameDescriptor The application.
   * @return The splash, not shown yet, or <code>null</code> when turned off or the application
   * has no splash image.
   */
  static SplashWindow createSplash(ApplicationMainFrameDescriptor frameDescriptor) {
    SplashWindow splash = null;
    SplashInfo splashInfo = frameDescriptor.getSplashInfo();
    if (!"false".equals(System.getProperty(OxygenSystemProperties.COM_VALTEVIK_SPLASH))
        && splashInfo.getSplashImageResource() != null) {
      URL imageURL = DesktopLauncher.class.getResource(splashInfo.getSplashImageResource());
      if (imageURL != null) {
        splash = new SplashWindow(splashInfo, imageURL);
      }
    }
    return splash;
  }

  /**
   * Starts the application of the installed bundle.
   * 
   * @param args Not used.
   * @throws InterruptedException If interrupted while the windows are created.
   * @throws InvocationTargetException If a window cannot be created.
   */
  public static void main(String[] args) throws InterruptedException, InvocationTargetException {
    final BundleDescriptor bundleDescriptor = BundleDescriptorSingleton.getBundleDescriptor();
    final ApplicationMainFrameDescriptor frameDescriptor = findMainApplication();
    if (frameDescriptor == null) {
      System.out.println("The " + bundleDescriptor.getBundleName()
          + " bundle holds no desktop application.");
      System.exit(1);
    }
    frameDescriptor.setStandalone(true);

    final SplashWindow[] splash = new SplashWindow[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        splash[0] = createSplash(frameDescriptor);
        if (splash[0] != null) {
          splash[0].setProgress(10, "Starting " + bundleDescriptor.getBundleName() + " "
              + bundleDescriptor.getVersion() + "...");
          splash[0].setVisible(true);
        }
      }
    });
    if (splash[0] != null) {
      splash[0].setProgress(50, "Creating the main window...");
    }
    SwingUtilities.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        try {
          JFrame mainFrame = createMainFrame(frameDescriptor);
          mainFrame.setVisible(true);
        } catch (ReflectiveOperationException e) {
          System.out.println("Cannot create the main window " + frameDescriptor.getAMFClassName()
              + ": " + e);
          System.exit(2);
        } finally {
          if (splash[0] != null) {
            splash[0].dispose();
          }
        }
      }
    });
  }
}
