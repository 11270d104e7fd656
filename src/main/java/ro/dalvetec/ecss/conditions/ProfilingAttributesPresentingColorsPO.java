package ro.dalvetec.ecss.conditions;

import ro.dalvetec.options.PersistentObject;

/**
 * The colors of the profiling attributes shown inline in the rendered content, each packed as
 * <code>0xRRGGBB</code>.
 */
public class ProfilingAttributesPresentingColorsPO extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The colors of a fresh install: light yellow boxes, dark red names, dark blue values, gray border.
   */
  public static final ProfilingAttributesPresentingColorsPO DEFAULT_PROFILING_SHOW_ATTRIBUTES_COLORS =
      new ProfilingAttributesPresentingColorsPO(0xFFFFE0, 0x8B0000, 0x00008B, 0xA0A0A0);
  /**
   * Background.
   */
  private final int backgroundColor;
  /**
   * Attribute names foreground.
   */
  private final int nameForegroundColor;
  /**
   * Attribute values foreground.
   */
  private final int valuesForegroundColor;
  /**
   * Border.
   */
  private final int borderColor;

  /**
   * Constructor.
   *
   * @param backgroundColor Background.
   * @param nameForegroundColor Attribute names foreground.
   * @param valuesForegroundColor Attribute values foreground.
   * @param borderColor Border.
   */
  public ProfilingAttributesPresentingColorsPO(int backgroundColor, int nameForegroundColor,
      int valuesForegroundColor, int borderColor) {
    this.backgroundColor = backgroundColor;
    this.nameForegroundColor = nameForegroundColor;
    this.valuesForegroundColor = valuesForegroundColor;
    this.borderColor = borderColor;
  }

  /**
   * @return Background.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * @return Attribute names foreground.
   */
  public int getNameForegroundColor() {
    return nameForegroundColor;
  }

  /**
   * @return Attribute values foreground.
   */
  public int getValuesForegroundColor() {
    return valuesForegroundColor;
  }

  /**
   * @return Border.
   */
  public int getBorderColor() {
    return borderColor;
  }
}
