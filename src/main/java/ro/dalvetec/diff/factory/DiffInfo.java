package ro.dalvetec.diff.factory;

import ro.dalvetec.options.PersistentObject;

/**
 * The settings of a comparison, kept in the options.
 */
public class DiffInfo extends PersistentObject {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * How many differences a comparison may find before it gives up, by level.
   */
  public enum ComplexityLevel {
    /**
     * Few differences.
     */
    LOW(100, "Low"),
    /**
     * Some differences.
     */
    MEDIUM(500, "Medium"),
    /**
     * Many differences.
     */
    HIGH(2000, "High"),
    /**
     * Very many differences.
     */
    VERY_HIGH(10000, "Very_high");

    /**
     * The most differences at this level.
     */
    private final int maxDiffs;
    /**
     * The message key of the level's name.
     */
    private final String nameKey;

    /**
     * @param maxDiffs The most differences at this level.
     * @param nameKey The message key of the level's name.
     */
    ComplexityLevel(int maxDiffs, String nameKey) {
      this.maxDiffs = maxDiffs;
      this.nameKey = nameKey;
    }

    /**
     * @return The most differences at this level.
     */
    public int getMaxDiffs() {
      return maxDiffs;
    }

    /**
     * @return The message key of the level's name.
     */
    public String getNameKey() {
      return nameKey;
    }
  }

  /**
   * The most differences a comparison may find.
   */
  public int maxNoOfDiffs = ComplexityLevel.HIGH.getMaxDiffs();
}
