package ro.dalvetec.xsd.pagexsd.palette;

import java.net.URL;

/**
 * A component of the schema diagram palette: its name and icon.
 */
public class PaletteItem {
  /**
   * The component name.
   */
  private final String name;
  /**
   * The icon, null for none.
   */
  private final URL icon;

  /**
   * @param name The component name.
   * @param icon The icon, null for none.
   */
  public PaletteItem(String name, URL icon) {
    this.name = name;
    this.icon = icon;
  }

  /**
   * @return The component name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The icon, null for none.
   */
  public URL getIcon() {
    return icon;
  }
}
