// Stand-in for the author page's filter of its link and reference lists (the author page is a
// renderer that is not part of this build): it carries the text the dialog's user typed.
package ro.dalvetec.ecss.dita.filter;

/**
 * The options of a filter.
 */
public class FilterOptions {
  /**
   * The text the entries must contain.
   */
  private final String searchText;

  /**
   * Constructor.
   *
   * @param searchText The text the entries must contain.
   */
  public FilterOptions(String searchText) {
    this.searchText = searchText;
  }

  /**
   * @return The text the entries must contain.
   */
  public String getSearchText() {
    return searchText;
  }
}
