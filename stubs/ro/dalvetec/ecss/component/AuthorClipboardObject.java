// Stand-in for the author page's clipboard content (the author page is a renderer that is not
// part of this build): the copied XML and where it was copied from.
package ro.dalvetec.ecss.component;

import java.net.URL;

/**
 * What the author page copied.
 */
public class AuthorClipboardObject {
  /**
   * The copied XML fragment.
   */
  private final String fragment;
  /**
   * The base URL of the copied content.
   */
  private final URL sourceURL;

  /**
   * Constructor.
   *
   * @param fragment The copied XML fragment.
   * @param sourceURL The base URL of the copied content.
   */
  public AuthorClipboardObject(String fragment, URL sourceURL) {
    this.fragment = fragment;
    this.sourceURL = sourceURL;
  }

  /**
   * @return The copied XML fragment.
   */
  public String getFragment() {
    return fragment;
  }

  /**
   * @return The base URL of the copied content, its relative references resolve against it.
   */
  public URL getSourceURL() {
    return sourceURL;
  }
}
