package ro.dalvetec.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Loads the icons of the user interface from the class path, once each.
 */
public class Icons {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(Icons.class.getName());
  /**
   * The icons loaded so far, by resource path.
   */
  private static final Map<String, Icon> icons = new HashMap<String, Icon>();

  /**
   * @param path The resource path of the image, like <code>/images/Open16.gif</code>.
   * @return The icon, or <code>null</code> when there is no such image.
   */
  public static synchronized Icon getIcon(String path) {
    Icon icon = icons.get(path);
    if (icon == null) {
      URL url = Icons.class.getResource(path);
      if (url == null) {
        logger.warn("Missing image: " + path);
      } else {
        icon = new ImageIcon(url);
        icons.put(path, icon);
      }
    }
    return icon;
  }
}
