package ro.dalvetec.util;

/**
 * Equality of values that may be <code>null</code>.
 */
public class BasicEqualer {

  /**
   * @param first The first value, may be <code>null</code>.
   * @param second The second value, may be <code>null</code>.
   * @return <code>true</code> if both are <code>null</code> or they are equal.
   */
  public static boolean verifyEquals(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }
}
