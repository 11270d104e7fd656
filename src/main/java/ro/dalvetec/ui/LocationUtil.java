package ro.dalvetec.ui;

import ro.dalvetec.exml.view.graphics.Dimension;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Places popups next to the area they describe, inside the screen.
 */
public class LocationUtil {

  /**
   * Computes the bounds of a popup shown under an anchor area. The popup is moved left or above
   * the anchor when it would leave the screen, and made smaller when it is bigger than the screen.
   *
   * @param screen The screen bounds.
   * @param anchor The area the popup is shown for.
   * @param size The wanted size of the popup.
   * @return The popup bounds with their top one anchor height higher than the popup's place: the
   * anchor's top when the popup goes below it. The caller moves the popup down by the anchor's
   * height.
   */
  public static Rectangle computeBounds(Rectangle screen, Rectangle anchor, Dimension size) {
    int width = Math.min(size.width, screen.width);
    int height = Math.min(size.height, screen.height);
    int x = anchor.x;
    if (x + width > screen.x + screen.width) {
      x = screen.x + screen.width - width;
    }
    int y = anchor.y;
    if (y + anchor.height + height > screen.y + screen.height) {
      // No room below: above the anchor.
      y = anchor.y - height - anchor.height;
    }
    x = Math.max(screen.x, x);
    y = Math.max(screen.y, y);
    return new Rectangle(x, y, width, height);
  }
}
