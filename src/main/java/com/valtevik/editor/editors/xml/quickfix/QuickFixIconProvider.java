package com.valtevik.editor.editors.xml.quickfix;

import org.eclipse.swt.graphics.Image;

import ro.dalvetec.quickfix.QuickFixType;

/**
 * Provide the icon for a quick fix type.
 * 
 * 
 */
public interface QuickFixIconProvider { // NOSONAR
  /**
   * Provide the image for a quick fix type.
   * 
   * @param type The type of quick fix.
   * 
   * @return the icon image
   */
  Image getImage(QuickFixType type);
}
