package ro.dalvetec.xml;

/**
 * XML text helpers.
 */
public class XmlUtil {

  /**
   * Escapes the characters with a meaning in XML markup.
   *
   * @param text The text.
   * @return The text with <code>&amp; &lt; &gt; &quot;</code> escaped.
   */
  public static String escape(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
