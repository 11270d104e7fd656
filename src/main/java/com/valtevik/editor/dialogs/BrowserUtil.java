package com.valtevik.editor.dialogs;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates and fills the browsers that show HTML in dialogs and popups.
 */
public class BrowserUtil {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(BrowserUtil.class.getName());

  /**
   * @param parent The parent.
   * @param style The SWT style.
   * @return The browser, or null when the system has no browser engine.
   */
  public static Browser createBrowser(Composite parent, int style) {
    try {
      return new Browser(parent, style);
    } catch (SWTError e) {
      logger.debug("No system browser", e);
      return null;
    }
  }

  /**
   * @param browser The browser.
   * @param html The HTML to show.
   * @param style <code>true</code> to show it in the dialog font, as the rest of the window.
   */
  public static void setContent(Browser browser, String html, boolean style) {
    browser.setText(style ? styleHtml(html) : html);
  }

  /**
   * @param html An HTML document.
   * @return The document with a style sheet that sets the dialog font, without margins.
   */
  public static String styleHtml(String html) {
    FontData font = JFaceResources.getDialogFont().getFontData()[0];
    String css = "<style type=\"text/css\">body {margin:2px; font-family:'" + font.getName()
        + "'; font-size:" + font.getHeight() + "pt;}</style>";
    int head = html.toLowerCase().indexOf("<head>");
    if (head >= 0) {
      return html.substring(0, head + 6) + css + html.substring(head + 6);
    }
    int body = html.toLowerCase().indexOf("<body");
    return body >= 0 ? html.substring(0, body) + "<head>" + css + "</head>" + html.substring(body) : css + html;
  }

  /**
   * @param browser The browser.
   * @param listener Told when a link is followed.
   */
  public static void addLocationListener(Browser browser, LocationListener listener) {
    browser.addLocationListener(listener);
  }

  /**
   * Told to close the window that shows the browser.
   */
  public interface CloseCallback {
    /**
     * Closes the window.
     */
    void onClose();
  }

  /**
   * Opens the followed links in the system's browser instead of the embedded one, then closes
   * the window through the callback.
   */
  public static class LocationListener implements org.eclipse.swt.browser.LocationListener {
    /**
     * Told after a link was opened, may be null.
     */
    private final CloseCallback closeCallback;

    /**
     * @param closeCallback Told after a link was opened, may be null.
     */
    public LocationListener(CloseCallback closeCallback) {
      this.closeCallback = closeCallback;
    }

    /**
     * @see org.eclipse.swt.browser.LocationListener#changing(org.eclipse.swt.browser.LocationEvent)
     */
    @Override
    public void changing(LocationEvent event) {
      // The content set through setText loads as about:blank.
      if (event.location != null && !event.location.startsWith("about:")) {
        event.doit = false;
        Program.launch(event.location);
        if (closeCallback != null) {
          closeCallback.onClose();
        }
      }
    }

    /**
     * @see org.eclipse.swt.browser.LocationListener#changed(org.eclipse.swt.browser.LocationEvent)
     */
    @Override
    public void changed(LocationEvent event) {
      // Nothing to do once loaded.
    }
  }
}
