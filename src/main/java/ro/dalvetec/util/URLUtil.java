package ro.dalvetec.util;

import java.net.URL;

/**
 * URL helpers.
 */
public class URLUtil extends BasicURLUtil {
  /**
   * @param url A URL.
   * @return The last segment of its path, unescaped: the file name.
   */
  public static String extractFileName(URL url) {
    String path = url.getPath();
    return uncorrect(path.substring(path.lastIndexOf('/') + 1));
  }
}
