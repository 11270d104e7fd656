package ro.dalvetec.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.options.Options;

/**
 * A page of the preferences: subclasses build their components in {@link #buildPanel()}, read the
 * options in {@link #loadSettings()} and write them back in {@link #saveSettings()}. Components
 * are laid out one under the other.
 */
public abstract class OptionPane extends JPanel {
  /**
   * Internationalized messages.
   */
  protected static final Messages messages = MessagesProvider.getMessages();
  /**
   * The options the page reads and writes.
   */
  protected final Options options = Options.getInstance();
  /**
   * The title of the page.
   */
  private final String title;
  /**
   * The key the page is found by.
   */
  private final String key;
  /**
   * The next row of the layout.
   */
  private int row;
  /**
   * <code>true</code> once the page is built.
   */
  private boolean built;

  /**
   * @param title The title of the page.
   * @param key The key the page is found by.
   */
  public OptionPane(String title, String key) {
    super(new GridBagLayout());
    this.title = title;
    this.key = key;
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  /**
   * @return The title of the page.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return The key the page is found by.
   */
  public String getKey() {
    return key;
  }

  /**
   * Builds the page on its first showing, else loads the options into it again.
   */
  public void init() {
    if (built) {
      loadSettings();
    } else {
      built = true;
      buildPanel();
      // A filler under the last row keeps the rows at the top.
      GridBagConstraints gbc = constraints(0);
      gbc.weighty = 1;
      add(new JLabel(), gbc);
    }
  }

  /**
   * Adds a component on a row of its own.
   *
   * @param component The component.
   */
  protected void addComponent(JComponent component) {
    GridBagConstraints gbc = constraints(0);
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(component, gbc);
    row++;
  }

  /**
   * Adds a component on a row of its own, after a label.
   *
   * @param label The text of the label.
   * @param component The component.
   */
  protected void addLabeledComponent(String label, JComponent component) {
    JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(component);
    GridBagConstraints gbc = constraints(0);
    gbc.weightx = 0;
    add(jLabel, gbc);
    gbc = constraints(1);
    gbc.insets.left = 5;
    add(component, gbc);
    row++;
  }

  /**
   * @param x The column.
   * @return Constraints for the current row, anchored at the left.
   */
  private GridBagConstraints constraints(int x) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = row;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 5, 0);
    return gbc;
  }

  /**
   * Builds the components of the page and loads the options into them.
   */
  protected abstract void buildPanel();

  /**
   * Loads the options into the components.
   */
  protected abstract void loadSettings();

  /**
   * Saves the components' values into the options.
   */
  protected abstract void saveSettings();

  /**
   * @return The help page of the page.
   */
  public abstract String getHelpPageID();
}
