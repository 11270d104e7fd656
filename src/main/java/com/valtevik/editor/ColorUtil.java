package com.valtevik.editor;

import org.eclipse.swt.graphics.Color;

/**
 * Turns the toolkit-neutral colors into SWT colors.
 */
public class ColorUtil {

  /**
   * @param color A toolkit-neutral color.
   * @return The SWT color; it holds no system resource, so it needs no disposing.
   */
  public static Color toSWTColor(ro.dalvetec.exml.view.graphics.Color color) {
    return new Color(color.getRed(), color.getGreen(), color.getBlue());
  }
}
