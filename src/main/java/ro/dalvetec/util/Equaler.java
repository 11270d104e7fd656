package ro.dalvetec.util;

/**
 * Equality of values that may be <code>null</code>; see {@link BasicEqualer#verifyEquals(Object, Object)}.
 */
public class Equaler extends BasicEqualer {
}
