package com.valtevik.editor.images;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The images of the plug-in's editors: the icons of the quick fixes.
 */
public class EditorImages {
  /**
   * Changes a reference.
   */
  public static final ImageDescriptor QF_CHANGE_REFERENCE = create("qf_change_reference.png");
  /**
   * Creates a function parameter.
   */
  public static final ImageDescriptor QF_FUNCTION_PARAM = create("qf_function_param.png");
  /**
   * Creates a template parameter.
   */
  public static final ImageDescriptor QF_TEMPLATE_PARAM = create("qf_template_param.png");
  /**
   * Creates a global parameter.
   */
  public static final ImageDescriptor QF_GLOBAL_PARAM = create("qf_global_param.png");
  /**
   * Creates a global variable.
   */
  public static final ImageDescriptor QF_GLOBAL_VARIABLE = create("qf_global_variable.png");
  /**
   * Creates a local variable.
   */
  public static final ImageDescriptor QF_LOCAL_VARIABLE = create("qf_local_variable.png");
  /**
   * Creates a template.
   */
  public static final ImageDescriptor QF_TEMPLATE = create("qf_template.png");
  /**
   * Creates a function.
   */
  public static final ImageDescriptor QF_FUNCTION = create("qf_function.png");
  /**
   * Creates an attribute set.
   */
  public static final ImageDescriptor QF_ATTRIBUTE_SET = create("qf_attribute_set.png");
  /**
   * Deletes.
   */
  public static final ImageDescriptor QF_DELETE = create("qf_delete.png");
  /**
   * Creates an element.
   */
  public static final ImageDescriptor QF_ELEMENT = create("qf_element.png");
  /**
   * Creates a character map.
   */
  public static final ImageDescriptor QF_CHARACTER_MAP = create("qf_character_map.png");

  /**
   * @param name The image file name.
   * @return The descriptor of the image in the plug-in's images folder.
   */
  private static ImageDescriptor create(String name) {
    return ImageDescriptor.createFromURL(EditorImages.class.getResource("/com/valtevik/editor/images/" + name));
  }
}
