package ro.dalvetec.exml.view.graphics;

/**
 * A toolkit-neutral rectangle.
 */
public class Rectangle {
  /**
   * Left.
   */
  public int x;
  /**
   * Top.
   */
  public int y;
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
   * @param x Left.
   * @param y Top.
   * @param width Width.
   * @param height Height.
   */
  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
