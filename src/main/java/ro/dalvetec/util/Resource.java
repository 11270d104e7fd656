package ro.dalvetec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Information about the build, read from the resources.
 */
public class Resource {

  /**
   * @return The build number written in the <code>/build.number</code> resource at build time,
   * or <code>null</code> when there is none.
   */
  public static String getBuildNumber() {
    String buildNumber = null;
    InputStream in = Resource.class.getResourceAsStream("/build.number");
    if (in != null) {
      try (BufferedReader reader = new BufferedReader(
          new InputStreamReader(in, StandardCharsets.UTF_8))) {
        buildNumber = reader.readLine();
      } catch (IOException e) {
        // No build number.
      }
    }
    return buildNumber;
  }
}
