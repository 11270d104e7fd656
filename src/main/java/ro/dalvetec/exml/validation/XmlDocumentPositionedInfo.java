package ro.dalvetec.exml.validation;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFix;

/**
 * An error of an XML document, with the text it is about and the quick fixes that mend it.
 */
public class XmlDocumentPositionedInfo extends DocumentPositionedInfo {
  /**
   * The text the error is about.
   */
  private final SourceReference sourceReference;
  /**
   * The quick fixes, empty once they are stale.
   */
  private final List<QuickFix> quickFixes;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param systemID The system ID of the document.
   * @param line The line, 1 based.
   * @param column The column, 1 based.
   * @param sourceReference The text the error is about.
   * @param quickFixes The quick fixes, may be empty.
   */
  public XmlDocumentPositionedInfo(String message, String systemID, int line, int column,
      SourceReference sourceReference, List<QuickFix> quickFixes) {
    super(message, systemID, line, column);
    this.sourceReference = sourceReference;
    this.quickFixes = new ArrayList<QuickFix>(quickFixes);
  }

  /**
   * @return The text the error is about.
   */
  public SourceReference getSourceReference() {
    return sourceReference;
  }

  /**
   * @return The quick fixes, empty when there are none or they were cleared.
   */
  public List<QuickFix> getQuickFixes() {
    return quickFixes;
  }

  /**
   * Drops the quick fixes, which a change of the document made stale.
   */
  public void clearQuickFixes() {
    quickFixes.clear();
  }
}
