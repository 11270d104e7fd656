package ro.dalvetec.util;

import java.util.Base64;

/**
 * Decodes Base64 text, such as the signatures of the license keys.
 */
public class Base64Decoder {

  /**
   * @param text The Base64 text; line breaks and other characters outside the Base64 alphabet
   * are skipped.
   * @return The decoded bytes.
   * @throws IllegalArgumentException If the text is not Base64.
   */
  public static byte[] decodeBuffer(String text) {
    return Base64.getMimeDecoder().decode(text);
  }
}
