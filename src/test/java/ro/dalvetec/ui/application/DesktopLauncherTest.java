/*
 * Checks the desktop start. The launcher must pick each bundle's main application and splash, tool
 * frame descriptors must pick the splash variant of the bundle that hosts them, the splash must
 * paint, and main must open the frame. Each test forces a bundle through useBundle, which both
 * BundleDescriptorSingleton and the frame descriptors read. tearDown disposes every window, clears
 * the splash property and drops the forced bundle, so no test sees another's state. The webapp
 * case runs the launcher in a separate JVM, because that start ends with an error exit.
 */
package ro.dalvetec.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.diff.ui.splash.DiffDirectoriesSplashInfo;
import ro.dalvetec.diff.ui.splash.DiffFilesApplicationSplashInfo;
import ro.dalvetec.diff.ui.splash.SyncroSVNDiffFilesSplashInfo;
import ro.dalvetec.exml.AuthorFrameDescriptor;
import ro.dalvetec.exml.AuthorSplashInfo;
import ro.dalvetec.exml.DeveloperFrameDescriptor;
import ro.dalvetec.exml.DeveloperSplashInfo;
import ro.dalvetec.exml.EditorFrameDescriptor;
import ro.dalvetec.exml.EditorSplashInfo;
import ro.dalvetec.exml.MainFrame;
import ro.dalvetec.largefileviewer.LargeFileViewerFrameDescriptor;
import ro.dalvetec.svn.SVNSplashInfo;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.svn.SyncroSVNClientSplashInfo;
import ro.dalvetec.ui.application.bundle.AuthorBundleDescriptor;
import ro.dalvetec.ui.application.bundle.AuthorComponentBundleDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptor;
import ro.dalvetec.ui.application.bundle.BundleDescriptorSingleton;
import ro.dalvetec.ui.application.bundle.DeveloperBundleDescriptor;
import ro.dalvetec.ui.application.bundle.DeveloperBundleDescriptorInterface;
import ro.dalvetec.ui.application.bundle.DiffBundleDescriptor;
import ro.dalvetec.ui.application.bundle.EditorBundleDescriptor;
import ro.dalvetec.ui.application.bundle.SyncroSVNClientBundleDescriptor;
import ro.dalvetec.ui.application.bundle.WebappComponentBundleDescriptor;

/**
 * The desktop start: the application of each bundle, its splash and its main window.
 */
public class DesktopLauncherTest {

  /**
   * Closes the windows and forgets the bundle.
   */
  @After
  public void tearDown() throws Exception {
    // Disposing on the event thread and waiting for it means no window of an earlier test is still
    // visible when startShowsTheMainFrame counts the visible ones.
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
    // Cleared here as well, since an assertion in the splash test can fail before that test clears
    // the property itself.
    System.clearProperty("com.valtevik.splash");
    useBundle(null);
  }

  /**
   * Makes the frame descriptors see a bundle.
   * 
   * @param bundle The bundle, null to detect it again.
   */
  private static void useBundle(BundleDescriptor bundle) {
    // Null here means the singleton detects the bundle again from the properties and the
    // bundle.descriptor file.
    BundleDescriptorSingleton.setBundleDescriptorForTests(bundle);
    // Run after the singleton is set, so the frame descriptors pick up this bundle and not one
    // seen in an earlier test.
    new LargeFileViewerFrameDescriptor().resetBundleDescriptorForTests();
  }

  /**
   * Each bundle starts its own application, with its own splash; the webapp has none.
   */
  @Test
  public void choosesTheApplicationAndSplashOfEachBundle() {
    // Each row holds a bundle, the class of its main frame descriptor and the class of its splash;
    // the author and component bundles expect the same application.
    Object[][] expected = {
        {new EditorBundleDescriptor(), EditorFrameDescriptor.class, EditorSplashInfo.class},
        {new AuthorBundleDescriptor(), AuthorFrameDescriptor.class, AuthorSplashInfo.class},
        {new AuthorComponentBundleDescriptor(), AuthorFrameDescriptor.class, AuthorSplashInfo.class},
        {new DeveloperBundleDescriptor(), DeveloperFrameDescriptor.class, DeveloperSplashInfo.class},
        {new SyncroSVNClientBundleDescriptor(), SyncroSVNClientFrameDescriptor.class,
          SyncroSVNClientSplashInfo.class},
        {new DiffBundleDescriptor(), DiffFilesFrameDescriptor.class,
          DiffFilesApplicationSplashInfo.class}};
    for (Object[] row : expected) {
      useBundle((BundleDescriptor) row[0]);
      ApplicationMainFrameDescriptor application = DesktopLauncher.findMainApplication();
      assertEquals(row[1], application.getClass());
      assertEquals(row[2], application.getSplashInfo().getClass());
    }
    // The webapp bundle has no desktop application, so the launcher gives null;
    // webappHasNoDesktopApplication checks how main reports this.
    useBundle(new WebappComponentBundleDescriptor());
    assertNull(DesktopLauncher.findMainApplication());
  }

  /**
   * The tools started inside another bundle show that bundle's variant of their splash.
   */
  @Test
  public void toolsShowTheSplashOfTheHostingBundle() {
    useBundle(new EditorBundleDescriptor());
    // Under the Editor bundle the SVN client descriptor gives SVNSplashInfo, while under its own
    // bundle the launcher gives it SyncroSVNClientSplashInfo.
    assertEquals(SVNSplashInfo.class, new SyncroSVNClientFrameDescriptor().getSplashInfo().getClass());
    assertEquals(DiffDirectoriesSplashInfo.class,
        new DiffDirectoriesFrameDescriptor().getSplashInfo().getClass());
    useBundle(new SyncroSVNClientBundleDescriptor());
    assertEquals(SyncroSVNDiffFilesSplashInfo.class,
        new DiffFilesFrameDescriptor().getSplashInfo().getClass());
  }

  /**
   * The splash draws the progress bar in its gradient at its bounds, and the message in its
   * colour; it can be turned off and needs an image.
   */
  @Test
  public void splashDrawsProgressAtItsBounds() throws Exception {
    useBundle(new SyncroSVNClientBundleDescriptor());
    ApplicationMainFrameDescriptor application = DesktopLauncher.findMainApplication();
    SplashWindow splash = DesktopLauncher.createSplash(application);
    // The image has the splash's size, so paintSplash's coordinates map one to one onto image
    // pixels.
    BufferedImage image = new BufferedImage(splash.getWidth(), splash.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    // At 50 the bar should end half way: from x 4 with width 492 it stops near x 250.
    splash.setProgress(50, "||||||||||||||||||||");
    Graphics2D g = image.createGraphics();
    splash.paintSplash(g);
    g.dispose();
    // SVN splash: bar (4, 267, 492, 3) from (204, 82, 50), message black at (5, 261).
    assertEquals(new Color(204, 82, 50).getRGB(), image.getRGB(4, 268));
    // x 240 lies inside the drawn half; a red below 204 but above 188 shows the gradient has moved
    // on from its start colour.
    Color middle = new Color(image.getRGB(240, 268));
    assertTrue(middle.toString(), middle.getRed() < 204 && middle.getRed() > 188);
    // At x 300 the row of the bar must match a row away from it, which shows nothing was drawn
    // past half.
    assertEquals("the bar stops at half", image.getRGB(300, 200), image.getRGB(300, 268));
    boolean messageDrawn = false;
    // Row 258 lies just above the message's baseline at 261; one black pixel in x 5 to 59 is
    // enough.
    for (int x = 5; x < 60; x++) {
      messageDrawn |= image.getRGB(x, 258) == Color.BLACK.getRGB();
    }
    assertTrue(messageDrawn);

    System.setProperty("com.valtevik.splash", "false");
    assertNull(DesktopLauncher.createSplash(application));
    // Cleared before the last check, so the null there comes from a descriptor that gives no
    // splash image.
    System.clearProperty("com.valtevik.splash");
    assertNull(DesktopLauncher.createSplash(new LargeFileViewerFrameDescriptor()));
  }

  /**
   * The start shows the main frame of the bundle, titled with its name and version, sized and
   * with the icon of its descriptor, and closes the splash.
   */
  @Test
  public void startShowsTheMainFrame() throws Exception {
    useBundle(new DeveloperBundleDescriptor());
    // The assertions below follow main at once, so they expect the frame to be shown and the
    // splash closed by the time main returns.
    DesktopLauncher.main(new String[0]);
    List<Frame> shown = new ArrayList<Frame>();
    for (Window window : Window.getWindows()) {
      if (window.isVisible()) {
        shown.add((Frame) window);
      }
    }
    // Exactly one visible window means the splash is no longer showing.
    assertEquals(1, shown.size());
    JFrame frame = (JFrame) shown.get(0);
    assertEquals(MainFrame.class, frame.getClass());
    // The title is the bundle's name followed by " 15.2".
    assertEquals(DeveloperBundleDescriptorInterface.BUNDLE_NAME_OXYGEN_XML_DEVELOPER + " 15.2", frame.getTitle());
    int[] size = new DeveloperFrameDescriptor().getDefaultWindowSize();
    assertEquals(size[0], frame.getWidth());
    assertEquals(size[1], frame.getHeight());
    assertNotNull(frame.getIconImage());
  }

  /**
   * A bundle without a desktop application says so and exits with an error.
   */
  @Test
  public void webappHasNoDesktopApplication() throws Exception {
    // The bundle is chosen by the system property. The classpath is the test's own, and stderr is
    // merged into the output that is read below.
    Process process = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dcom.valtevik.bundle.descriptor=webapp",
        "-cp", System.getProperty("java.class.path"),
        DesktopLauncher.class.getName()).redirectErrorStream(true).start();
    // Bounded at 60 seconds, so a launcher that hangs fails the test instead of blocking it.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
    assertEquals("The Webapp bundle holds no desktop application.", output.trim());
    // Only a non-zero exit status is required, not a particular code.
    assertFalse(process.exitValue() == 0);
  }
}
