package ro.dalvetec.exml.view.graphics;

/**
 * A toolkit-neutral size.
 */
public class Dimension {
  /**
   * Width.
   */
  public int width;
  /**
   * Height.
   */
  public int height;

  /**
   * Constructor.
   *
   * @param width Width.
   * @param height Height.
   */
  public Dimension(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
