package ro.dalvetec.ecss.conditions;

/**
 * Thrown when the profiling attributes cannot be applied.
 */
public class ProfilingException extends Exception {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param message What went wrong, shown to the user.
   */
  public ProfilingException(String message) {
    super(message);
  }
}
