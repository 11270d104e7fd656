// Stand-in for the author page's content completion (the author page is a renderer that is not
// part of this build): what it proposes at an offset.
package ro.dalvetec.ecss.contentcompletion;

import java.util.List;

/**
 * The content completion of the author page.
 */
public interface ContentCompletionHandler {
  /**
   * @param offset An offset in the author page.
   * @return The proposals at the offset, in order.
   */
  List<String> getProposals(int offset);
}
