package ro.dalvetec.ui.theme;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.view.graphics.Color;

/**
 * The colors of the current theme, read from the options (<code>theme.*</code> keys) so a dark
 * theme can change them.
 */
public class ColorTheme {
  /**
   * The instance.
   */
  private static ColorTheme instance;

  /**
   * @return The current theme.
   */
  public static synchronized ColorTheme getInstance() {
    if (instance == null) {
      instance = new ColorTheme();
    }
    return instance;
  }

  /**
   * @param key The option key.
   * @return The color stored under the key as <code>#RRGGBB</code>.
   */
  private static Color color(String key) {
    return new Color(Integer.parseInt(Options.getInstance().getStringProperty(key).trim().substring(1), 16));
  }

  /**
   * @return The background of editing areas and previews.
   */
  public Color getBackgroundColor() {
    return color("theme.background.color");
  }

  /**
   * @return The color of the borders drawn around sections.
   */
  public Color getBorderColor() {
    return color("theme.border.color");
  }

  /**
   * @return The foreground of the text in sections.
   */
  public Color getTextForeground() {
    return color("theme.text.foreground");
  }

  /**
   * @return The background of the text in sections.
   */
  public Color getTextBackground() {
    return color("theme.text.background");
  }

  /**
   * @return <code>true</code> when the section headers are painted with the theme colors instead of
   * the default gradient.
   */
  public boolean useCustomPainting() {
    return Options.getInstance().getBooleanProperty("theme.custom.painting");
  }
}
