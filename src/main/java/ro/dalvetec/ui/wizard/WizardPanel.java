package ro.dalvetec.ui.wizard;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * A step of a {@link WizardDialog}: the panel itself, under a header made of its title and its
 * content component.
 */
public abstract class WizardPanel extends JPanel {
  /**
   * Internationalized messages.
   */
  protected static final Messages messages = MessagesProvider.getMessages();
  /**
   * The identifier of the panel in its wizard.
   */
  private final String id;
  /**
   * The title of the panel.
   */
  private final String title;

  /**
   * @param id The identifier of the panel in its wizard.
   * @param helpIndex The relative URL of the panel's help page; the wizard shows no help.
   * @param title The title of the panel, shown around its body.
   */
  protected WizardPanel(String id, String helpIndex, String title) {
    this.id = id;
    this.title = title;
    setBorder(BorderFactory.createTitledBorder(title));
  }

  /**
   * @return The identifier of the panel in its wizard.
   */
  public String getId() {
    return id;
  }

  /**
   * @return The title shown in the wizard's header.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return The component shown in the wizard's header under the title, <code>null</code> for
   * none.
   */
  public JComponent getContentComponent() {
    return null;
  }

  /**
   * @return The identifier of the panel Next leads to, <code>null</code> on the last panel,
   * where OK finishes the wizard.
   */
  public String getNextPanelId() {
    return null;
  }

  /**
   * Checks the panel's input before Next leaves it, telling the user what is wrong.
   *
   * @return <code>true</code> when the wizard may go on.
   */
  public boolean isInputValid() {
    return true;
  }
}
