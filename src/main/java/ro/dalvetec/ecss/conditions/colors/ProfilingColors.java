package ro.dalvetec.ecss.conditions.colors;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * The colors offered for profiling styles.
 */
public class ProfilingColors {
  /**
   * Ten colors light enough for a background and dark enough for a foreground.
   */
  public static final Color[] PREDEFINED_COLORS = new Color[] {
      new Color(0xFF, 0x99, 0x99), new Color(0xFF, 0xCC, 0x66), new Color(0xFF, 0xFF, 0x66),
      new Color(0x99, 0xEE, 0x99), new Color(0x66, 0xCC, 0xCC), new Color(0x99, 0xCC, 0xFF),
      new Color(0xCC, 0x99, 0xFF), new Color(0xFF, 0x99, 0xDD), new Color(0xCC, 0xAA, 0x88),
      new Color(0xBB, 0xBB, 0xBB)};
}
