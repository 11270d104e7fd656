package ro.dalvetec.util;

/**
 * Tells the operating system the program runs on.
 */
public class PlatformDetector {
  /**
   * @return <code>true</code> on macOS.
   */
  public static boolean isMacOS() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  }
}
