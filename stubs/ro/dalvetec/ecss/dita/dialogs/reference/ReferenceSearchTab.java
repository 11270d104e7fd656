// Stand-in for the author page's web extension of the reference search dialog (the author page
// is a renderer that is not part of this build): the web addresses it searches.
package ro.dalvetec.ecss.dita.dialogs.reference;

import java.net.URL;
import java.util.List;

/**
 * What a web extension adds to the reference search dialog.
 */
public interface ReferenceSearchTab {
  /**
   * @return The web addresses the extension searches.
   */
  List<URL> getURLs();
}
