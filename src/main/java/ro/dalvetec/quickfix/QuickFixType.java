package ro.dalvetec.quickfix;

/**
 * The kinds of quick fixes, each shown with its icon.
 */
public enum QuickFixType {
  /**
   * Changes a reference to another name.
   */
  CHANGE_REFERENCE_QF,
  /**
   * Creates a parameter of a function.
   */
  FUNCTION_PARAM_QF,
  /**
   * Creates a parameter of a template.
   */
  TEMPLATE_PARAM_QF,
  /**
   * Creates a global parameter.
   */
  GLOBAL_PARAM_QF,
  /**
   * Creates a global variable.
   */
  GLOBAL_VARIABLE_QF,
  /**
   * Creates a local variable.
   */
  LOCAL_VARIABLE_QF,
  /**
   * Creates a template.
   */
  TEMPLATE_QF,
  /**
   * Creates a function.
   */
  FUNCTION_QF,
  /**
   * Creates an attribute set.
   */
  ATTRIBUTR_SET_QF,
  /**
   * Deletes a piece of the document.
   */
  DELETE_QF,
  /**
   * Creates an element.
   */
  ELEMENT_QF,
  /**
   * Creates a character map.
   */
  CHARACTER_MAP_QF
}
