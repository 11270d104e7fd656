package ro.dalvetec.ui.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the text of an HTML document: the tags are dropped, the line breaking tags become new
 * lines and the common entities are decoded.
 */
public class HtmlTextReader {
  /**
   * The HTML source.
   */
  private final Reader reader;

  /**
   * @param reader The HTML source.
   */
  public HtmlTextReader(Reader reader) {
    this.reader = reader;
  }

  /**
   * @return The text of the document.
   * @throws IOException When the source cannot be read.
   */
  public String readText() throws IOException {
    StringBuilder html = new StringBuilder();
    char[] buf = new char[4096];
    int n;
    while ((n = reader.read(buf)) != -1) {
      html.append(buf, 0, n);
    }
    String text = html.toString()
        // Head, scripts and styles hold no text to show.
        .replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "")
        .replaceAll("(?i)<br\\s*/?>|</p>|</li>|</div>|</tr>|</h[1-6]>", "\n")
        .replaceAll("<[^>]*>", "");
    text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&nbsp;", " ").replace("&#160;", " ").replace("&amp;", "&");
    return text.trim();
  }
}
