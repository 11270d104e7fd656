package ro.dalvetec.annotations.obfuscate;

/**
 * Which members the obfuscator leaves with their names.
 */
public enum SkipLevel {
  /**
   * Nothing is required: the obfuscator decides.
   */
  NOT_SPECIFIED,
  /**
   * The public members keep their names.
   */
  PUBLIC
}
