package ro.dalvetec.exml.view.graphics;

import java.io.Serializable;

/**
 * A toolkit-neutral RGB color, packed in an integer as <code>0xRRGGBB</code>.
 */
public class Color implements Serializable {
  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The packed value.
   */
  private final int rgb;

  /**
   * @param rgb The color packed as <code>0xRRGGBB</code>; higher bits are ignored.
   */
  public Color(int rgb) {
    this.rgb = rgb & 0xFFFFFF;
  }

  /**
   * @param red Red, 0 to 255.
   * @param green Green, 0 to 255.
   * @param blue Blue, 0 to 255.
   */
  public Color(int red, int green, int blue) {
    this(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
  }

  /**
   * @return The color packed as <code>0xRRGGBB</code>.
   */
  public int getRGB() {
    return rgb;
  }

  /**
   * @return Red, 0 to 255.
   */
  public int getRed() {
    return (rgb >> 16) & 0xFF;
  }

  /**
   * @return Green, 0 to 255.
   */
  public int getGreen() {
    return (rgb >> 8) & 0xFF;
  }

  /**
   * @return Blue, 0 to 255.
   */
  public int getBlue() {
    return rgb & 0xFF;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof Color && ((Color) obj).rgb == rgb;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return rgb;
  }
}
