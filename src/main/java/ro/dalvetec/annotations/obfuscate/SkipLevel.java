package ro.dalvetec.annotations.obfuscate;

/**
 * Which members of a class are kept out of the obfuscation.
 */
public enum SkipLevel {
  /**
   * Nothing specified: the obfuscator decides.
   */
  NOT_SPECIFIED,
  /**
   * Only the public members are kept.
   */
  PUBLIC,
  /**
   * Public and protected members are kept.
   */
  PROTECTED,
  /**
   * All members are kept.
   */
  ALL
}
