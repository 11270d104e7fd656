package ro.dalvetec.util;

/**
 * Tells the operating system the program runs on.
 */
public class PlatformDetector {
  /**
   * The OS name, lower case.
   */
  private static final String OS = System.getProperty("os.name", "").toLowerCase();

  /**
   * @return <code>true</code> on Windows.
   */
  public static boolean isWin32() {
    return OS.startsWith("windows");
  }

  /**
   * @return <code>true</code> on Linux.
   */
  public static boolean isLinux() {
    return OS.startsWith("linux");
  }

  /**
   * @return <code>true</code> on Mac OS.
   */
  public static boolean isMacOS() {
    return OS.startsWith("mac");
  }
}
