// Stand-in for the author page's reference inserter (the author page is a renderer that is not
// part of this build): the reference dialogs hand it the reference the user picked.
package ro.dalvetec.ecss.dita.dialogs.reference;

import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * Inserts a reference in the author page.
 */
public interface ReferenceInsertListener {
  /**
   * @param attributeName The attribute the reference is written in.
   * @param reference The reference: the target's URL, with the target element after a
   *        <code>#</code> when one was chosen.
   * @throws AuthorOperationException When the reference cannot be inserted.
   */
  void insertReference(String attributeName, String reference) throws AuthorOperationException;
}
