// Stand-in for the author page's kinds of DITA reference (the author page is a renderer that is
// not part of this build): each kind names the attribute its reference is written in.
package ro.dalvetec.ecss.dita.reference;

/**
 * A kind of reference the reference dialogs insert.
 */
public enum ReferenceType {
  /**
   * A content reference, to an element of a topic.
   */
  CONTENT_REFERENCE("conref"),
  /**
   * A web or topic reference.
   */
  TOPIC_REFERENCE("href");

  /**
   * The attribute the reference is written in.
   */
  private final String attributeName;

  /**
   * Constructor.
   *
   * @param attributeName The attribute the reference is written in.
   */
  ReferenceType(String attributeName) {
    this.attributeName = attributeName;
  }

  /**
   * @return The attribute the reference is written in.
   */
  public String getAttributeName() {
    return attributeName;
  }
}
