// Stand-in for the author page's web extension of the reference dialog (the author page is a
// renderer that is not part of this build): the web addresses it offers.
package ro.dalvetec.ecss.dita.reference;

import java.net.URL;
import java.util.List;

/**
 * What a web extension adds to the reference dialog.
 */
public interface ExternalReferenceTab {
  /**
   * @return The web addresses the extension offers to refer to.
   */
  List<URL> getURLs();
}
