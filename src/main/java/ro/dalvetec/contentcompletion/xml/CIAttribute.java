package ro.dalvetec.contentcompletion.xml;

import java.util.List;

/**
 * An attribute offered by content completion.
 */
public class CIAttribute {
  /**
   * The namespace, <code>null</code> for none.
   */
  private final String namespace;
  /**
   * The local name.
   */
  private final String name;
  /**
   * <code>true</code> if the attribute must be present.
   */
  private final boolean required;
  /**
   * <code>true</code> if the value is fixed.
   */
  private final boolean fixed;
  /**
   * The default value, <code>null</code> for none.
   */
  private final String defaultValue;
  /**
   * The values the attribute may take, <code>null</code> if not known.
   */
  private final List<String> values;

  /**
   * Constructor.
   *
   * @param namespace The namespace, <code>null</code> for none.
   * @param name The local name.
   * @param required <code>true</code> if the attribute must be present.
   * @param fixed <code>true</code> if the value is fixed.
   * @param defaultValue The default value, <code>null</code> for none.
   * @param values The values the attribute may take, <code>null</code> if not known.
   */
  public CIAttribute(String namespace, String name, boolean required, boolean fixed,
      String defaultValue, List<String> values) {
    this.namespace = namespace;
    this.name = name;
    this.required = required;
    this.fixed = fixed;
    this.defaultValue = defaultValue;
    this.values = values;
  }

  /**
   * @return The namespace, <code>null</code> for none.
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * @return The local name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The default value, <code>null</code> for none.
   */
  public String getDefaultValue() {
    return defaultValue;
  }
}
