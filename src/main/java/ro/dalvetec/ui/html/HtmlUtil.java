package ro.dalvetec.ui.html;

import java.io.IOException;
import java.io.StringReader;

/**
 * Helpers for the HTML shown in popups and dialogs.
 */
public class HtmlUtil {

  /**
   * @param text A text.
   * @return <code>true</code> when the text is an HTML document or fragment starting with
   * <code>&lt;html</code>.
   */
  public static boolean isHtml(String text) {
    return text != null && text.trim().toLowerCase().startsWith("<html");
  }

  /**
   * @param html An HTML text.
   * @return Its text, without markup.
   */
  public static String stripHtml(String html) {
    try {
      return new HtmlTextReader(new StringReader(html)).readText();
    } catch (IOException e) {
      // A string reader does not fail.
      return html;
    }
  }

  /**
   * Makes sure the HTML has a body, so a browser shows it the same way wherever it came from.
   *
   * @param html The HTML text.
   * @return The HTML with <code>html</code> and <code>body</code> elements.
   */
  public static String prepareHtml(String html) {
    String lower = html.toLowerCase();
    if (lower.contains("<body")) {
      return html;
    }
    String inner = html.replaceFirst("(?is)^\\s*<html[^>]*>", "").replaceFirst("(?is)</html>\\s*$", "");
    return "<html><body>" + inner + "</body></html>";
  }
}
