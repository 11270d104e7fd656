package ro.dalvetec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between file URLs and files.
 */
public class BasicURLUtil {

  /**
   * @param url A <code>file</code> URL, its path escaped or not.
   * @return The absolute file.
   */
  public static File getAbsoluteFileFromFileUrl(URL url) {
    String path = uncorrect(url.getPath());
    String host = url.getHost();
    if (host != null && host.length() > 0 && !"localhost".equals(host)) {
      // UNC path
      path = "//" + host + path;
    }
    return new File(path).getAbsoluteFile();
  }

  /**
   * @param url A <code>file</code> URL, its path escaped or not.
   * @return The canonical file.
   * @throws IOException If the canonical file cannot be computed.
   */
  public static File getCanonicalFileFromFileUrl(URL url) throws IOException {
    return getAbsoluteFileFromFileUrl(url).getCanonicalFile();
  }

  /**
   * Reverses the URL escaping: every "%XX" sequence becomes the character it encodes in UTF-8.
   * A '%' that starts no such sequence is kept.
   * 
   * @param location The location.
   * @return The location without escapes.
   */
  public static String uncorrect(String location) {
    if (location == null || location.indexOf('%') == -1) {
      return location;
    }
    StringBuilder result = new StringBuilder();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < location.length()) {
      char c = location.charAt(i);
      int value = c == '%' && i + 2 < location.length() ? hexValue(location, i + 1) : -1;
      if (value != -1) {
        bytes.write(value);
        i += 3;
      } else {
        if (bytes.size() > 0) {
          result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
          bytes.reset();
        }
        result.append(c);
        i++;
      }
    }
    result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    return result.toString();
  }

  /**
   * @param text The text.
   * @param index Where the two hex digits start.
   * @return The value of the two hex digits, or -1.
   */
  private static int hexValue(String text, int index) {
    int high = Character.digit(text.charAt(index), 16);
    int low = Character.digit(text.charAt(index + 1), 16);
    return high == -1 || low == -1 ? -1 : high * 16 + low;
  }
}
