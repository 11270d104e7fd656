package ro.dalvetec.ecss.conditions;

import ro.dalvetec.options.PersistentObject;

/**
 * How the content with a profiling attribute value is rendered. A color of 0 means no color.
 */
public class ProfilingAttributeStylePO extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The document types the style applies to.
   */
  private String documentTypePattern;
  /**
   * The attribute name.
   */
  private String attributeName;
  /**
   * The attribute value, or <code>[ANY]</code>.
   */
  private String attributeValue;
  /**
   * The foreground, <code>0xRRGGBB</code>, 0 for none.
   */
  private int foregroundColor;
  /**
   * The background, <code>0xRRGGBB</code>, 0 for none.
   */
  private int backgroundColor;
  /**
   * "Underline", "Overline", "Double-underline" or null.
   */
  private String textDecoration;
  /**
   * Bold text.
   */
  private boolean bold;
  /**
   * Italic text.
   */
  private boolean italic;

  /**
   * An empty style for no attribute yet.
   */
  public ProfilingAttributeStylePO() {
  }

  /**
   * Constructor.
   *
   * @param documentTypePattern The document types the style applies to.
   * @param attributeName The attribute name.
   * @param attributeValue The attribute value, or <code>[ANY]</code>.
   * @param foregroundColor The foreground, 0 for none.
   * @param backgroundColor The background, 0 for none.
   * @param textDecoration "Underline", "Overline", "Double-underline" or null.
   * @param bold Bold text.
   * @param italic Italic text.
   */
  public ProfilingAttributeStylePO(String documentTypePattern, String attributeName, String attributeValue,
      int foregroundColor, int backgroundColor, String textDecoration, boolean bold, boolean italic) {
    this.documentTypePattern = documentTypePattern;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.textDecoration = textDecoration;
    this.bold = bold;
    this.italic = italic;
  }

  /**
   * @return <code>true</code> when the style changes nothing in the rendering.
   */
  public boolean isEmpty() {
    return foregroundColor == 0 && backgroundColor == 0 && textDecoration == null && !bold && !italic;
  }

  /**
   * @return The document types the style applies to.
   */
  public String getDocumentTypePattern() {
    return documentTypePattern;
  }

  /**
   * @return The attribute name.
   */
  public String getAttributeName() {
    return attributeName;
  }

  /**
   * @return The attribute value, or <code>[ANY]</code>.
   */
  public String getAttributeValue() {
    return attributeValue;
  }

  /**
   * @return The foreground, 0 for none.
   */
  public int getForegroundColor() {
    return foregroundColor;
  }

  /**
   * @param foregroundColor The foreground, 0 for none.
   */
  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  /**
   * @return The background, 0 for none.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * @param backgroundColor The background, 0 for none.
   */
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * @return "Underline", "Overline", "Double-underline" or null.
   */
  public String getTextDecoration() {
    return textDecoration;
  }

  /**
   * @param textDecoration "Underline", "Overline", "Double-underline" or null.
   */
  public void setTextDecoration(String textDecoration) {
    this.textDecoration = textDecoration;
  }

  /**
   * @return Bold text.
   */
  public boolean isBold() {
    return bold;
  }

  /**
   * @param bold Bold text.
   */
  public void setBold(boolean bold) {
    this.bold = bold;
  }

  /**
   * @return Italic text.
   */
  public boolean isItalic() {
    return italic;
  }

  /**
   * @param italic Italic text.
   */
  public void setItalic(boolean italic) {
    this.italic = italic;
  }
}
