package ro.dalvetec.exml.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ro.dalvetec.licensemanager.LicenseInformation;

/**
 * Loads license keys.
 */
public class LicenseLoader {

  /**
   * Reads a license key and closes the stream. A key pasted on one line gets its line breaks
   * back, and the old property names are corrected.
   * 
   * @param in The stream holding the key, in UTF-8.
   * @return The license text.
   * @throws IOException If the stream cannot be read.
   */
  public static String loadLicense(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      in.transferTo(bytes);
    } finally {
      in.close();
    }
    return LicenseInformation.correctLicenseText(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
  }
}
