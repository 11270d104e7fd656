package ro.dalvetec.quickfix;

import javax.swing.text.Position;

import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;

/**
 * A quick fix of an error: a fragment it inserts in the error's document, at a place that
 * follows the edits of the document.
 */
public class QuickFix {
  /**
   * The kind of fix.
   */
  private final QuickFixType type;
  /**
   * What the fix does, as the user reads it.
   */
  private final String description;
  /**
   * The system ID of the document.
   */
  private final String systemID;
  /**
   * Where the fragment goes.
   */
  private final Position place;
  /**
   * The inserted fragment.
   */
  private final String fragment;
  /**
   * What the fix adds, as the user reads it.
   */
  private final String preview;

  /**
   * Constructor.
   *
   * @param type The kind of fix.
   * @param description What the fix does, as the user reads it.
   * @param systemID The system ID of the document.
   * @param place Where the fragment goes.
   * @param fragment The inserted fragment.
   * @param preview What the fix adds, as the user reads it.
   */
  public QuickFix(QuickFixType type, String description, String systemID, Position place, String fragment,
      String preview) {
    this.type = type;
    this.description = description;
    this.systemID = systemID;
    this.place = place;
    this.fragment = fragment;
    this.preview = preview;
  }

  /**
   * @return The kind of fix.
   */
  public QuickFixType getType() {
    return type;
  }

  /**
   * @return What the fix does, as the user reads it.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemID() {
    return systemID;
  }

  /**
   * @return What the fix adds, as the user reads it.
   */
  public String getPreview() {
    return preview;
  }

  /**
   * Makes the fix's edits.
   *
   * @param xmlEditor The editor of the document.
   */
  public void apply(XmlEditorOperations xmlEditor) {
    xmlEditor.insertXMLFragment(fragment, place.getOffset());
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return type + ": " + description;
  }
}
