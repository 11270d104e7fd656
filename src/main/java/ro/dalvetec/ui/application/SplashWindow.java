package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * The startup splash: the image of a {@link SplashInfo}, with the progress bar drawn at its
 * bounds in its gradient and the progress message at its position and colour.
 */
public class SplashWindow extends JWindow {

  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The splash layout.
   */
  private final SplashInfo splashInfo;

  /**
   * The splash image.
   */
  private final Image image;

  /**
   * The progress, from 0 to 100.
   */
  private volatile int progress;

  /**
   * The progress message.
   */
  private volatile String message = "";

  /**
   * Constructor.
   * 
   * @param splashInfo The splash layout.
   * @param imageURL The splash image.
   */
  public SplashWindow(SplashInfo splashInfo, URL imageURL) {
    this.splashInfo = splashInfo;
    this.image = new ImageIcon(imageURL).getImage();
    JComponent content = new JComponent() {
      private static final long serialVersionUID = 1L;

      @Override
      protected void paintComponent(Graphics g) {
        paintSplash((Graphics2D) g);
      }
    };
    content.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
    setContentPane(content);
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * Shows a step of the startup.
   * 
   * @param progress The progress, from 0 to 100.
   * @param message The message.
   */
  public void setProgress(int progress, String message) {
    this.progress = progress;
    this.message = message;
    repaint();
  }

  /**
   * Paints the image, the progress bar and the message.
   * 
   * @param g The graphics.
   */
  void paintSplash(Graphics2D g) {
    g.drawImage(image, 0, 0, null);
    int[] bounds = splashInfo.getProgressBounds();
    g.setPaint(new GradientPaint(bounds[0], bounds[1], color(splashInfo.getProgressGradientStartColor()),
        bounds[0] + bounds[2], bounds[1], color(splashInfo.getProgressGradientEndColor())));
    g.fillRect(bounds[0], bounds[1], bounds[2] * progress / 100, bounds[3]);
    int[] position = splashInfo.getProgressMesssagePosition();
    g.setColor(color(splashInfo.getProgressMessageColor()));
    g.setFont(g.getFont().deriveFont(11f));
    g.drawString(message, position[0], position[1]);
  }

  /**
   * @param rgb Red, green, blue.
   * @return The colour.
   */
  private static Color color(int[] rgb) {
    return new Color(rgb[0], rgb[1], rgb[2]);
  }
}
