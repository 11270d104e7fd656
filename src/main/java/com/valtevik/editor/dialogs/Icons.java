package com.valtevik.editor.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The images of the plug-in's controls.
 */
public class Icons {
  /**
   * Shown on an expanded section, to collapse it.
   */
  public static final ImageDescriptor COLLAPSE = create("collapse.png");
  /**
   * Shown on a collapsed section, to expand it.
   */
  public static final ImageDescriptor EXPAND = create("expand.png");

  /**
   * @param name The image file name.
   * @return The descriptor of the image in the plug-in's images folder.
   */
  private static ImageDescriptor create(String name) {
    return ImageDescriptor.createFromURL(Icons.class.getResource("/com/valtevik/editor/images/" + name));
  }
}
