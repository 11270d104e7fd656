package ro.dalvetec.exml.options;

/**
 * One choice of an option stored as a number: the number and the label shown for it. Two items
 * with the same number are equal, whatever their labels, so a stored number selects its item.
 */
public class ChoiceItem {
  /**
   * The stored number.
   */
  private final int value;
  /**
   * The label.
   */
  private final String label;

  /**
   * @param value The stored number.
   * @param label The label.
   */
  public ChoiceItem(int value, String label) {
    this.value = value;
    this.label = label;
  }

  /**
   * @return The stored number.
   */
  public int getValue() {
    return value;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return label;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof ChoiceItem && ((ChoiceItem) obj).value == value;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return value;
  }
}
