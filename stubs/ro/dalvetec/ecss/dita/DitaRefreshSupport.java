// Stand-in for the author page's refresh of DITA references (the author page is a renderer that
// is not part of this build): it asks the page to refresh its references.
package ro.dalvetec.ecss.dita;

import ro.dalvetec.ecss.extensions.AuthorAccessImpl;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * Refreshes the DITA references of an author page.
 */
public class DitaRefreshSupport {
  /**
   * @param authorAccess The access to the author page, may be null when there is no page.
   * @param onlyKeyReferences <code>true</code> to refresh only the key references.
   */
  public static void refreshReferences(AuthorAccess authorAccess, boolean onlyKeyReferences) {
    if (authorAccess instanceof AuthorAccessImpl) {
      ((AuthorAccessImpl) authorAccess).getAuthorComponent().refreshReferences();
    }
  }
}
