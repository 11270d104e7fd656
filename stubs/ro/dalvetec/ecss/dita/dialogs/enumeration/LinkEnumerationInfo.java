// Stand-in for the author page's link enumeration (the author page is a renderer that is not part
// of this build): it carries the links the dialog's user picked.
package ro.dalvetec.ecss.dita.dialogs.enumeration;

import java.util.List;

/**
 * The links of an enumeration.
 */
public class LinkEnumerationInfo {
  /**
   * The links, in order.
   */
  private final List<String> links;

  /**
   * Constructor.
   *
   * @param links The links, in order.
   */
  public LinkEnumerationInfo(List<String> links) {
    this.links = links;
  }

  /**
   * @return The links, in order.
   */
  public List<String> getLinks() {
    return links;
  }
}
