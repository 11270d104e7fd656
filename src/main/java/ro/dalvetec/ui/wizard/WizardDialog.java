package ro.dalvetec.ui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.ui.application.BaseDialog;

/**
 * A modal dialog leading the user through panels: Back and Next move between them, OK on the
 * last one finishes.
 */
public abstract class WizardDialog extends BaseDialog {
  /**
   * The panels, by identifier.
   */
  protected final Map<String, WizardPanel> panels = new LinkedHashMap<String, WizardPanel>();
  /**
   * Holds the panels, one shown at a time.
   */
  private final JPanel cards = new JPanel(new CardLayout());
  /**
   * The title of the shown panel.
   */
  private final JLabel headerTitle = new JLabel();
  /**
   * Holds the content component of the shown panel.
   */
  private final JPanel headerContent = new JPanel(new BorderLayout());
  /**
   * The Back button.
   */
  private final JButton backButton = new JButton("< " + messages.getTranslation("Back"));
  /**
   * The Next button.
   */
  private final JButton nextButton = new JButton(messages.getTranslation("Next") + " >");
  /**
   * The panels passed through to the shown one, the last on top.
   */
  private final Deque<String> history = new ArrayDeque<String>();
  /**
   * The shown panel.
   */
  private WizardPanel current;

  /**
   * Builds the dialog and its panels.
   */
  protected WizardDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    headerTitle.setFont(headerTitle.getFont().deriveFont(Font.BOLD));
    JPanel header = new JPanel(new BorderLayout(0, 3));
    header.setBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));
    header.add(headerTitle, BorderLayout.NORTH);
    header.add(headerContent, BorderLayout.CENTER);
    getContentPane().add(header, BorderLayout.NORTH);
    getContentPane().add(cards, BorderLayout.CENTER);

    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        display(history.pop());
      }
    });
    nextButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (current.isInputValid()) {
          history.push(current.getId());
          display(current.getNextPanelId());
        }
      }
    });
    buttonsPanel.add(backButton, 0);
    buttonsPanel.add(nextButton, 1);
    createPanels();
  }

  /**
   * Creates the panels, with {@link #addPanel(WizardPanel)}.
   */
  protected abstract void createPanels();

  /**
   * @param panel A panel of the wizard.
   */
  protected void addPanel(WizardPanel panel) {
    panels.put(panel.getId(), panel);
    cards.add(panel, panel.getId());
  }

  /**
   * Shows a panel, from which the wizard starts: Back cannot leave it.
   *
   * @param panelId The identifier of the panel.
   */
  public void showPanel(String panelId) {
    history.clear();
    display(panelId);
  }

  /**
   * Shows a panel and sets the buttons for it.
   *
   * @param panelId The identifier of the panel.
   */
  private void display(String panelId) {
    current = panels.get(panelId);
    ((CardLayout) cards.getLayout()).show(cards, panelId);
    headerTitle.setText(current.getTitle());
    headerContent.removeAll();
    JComponent content = current.getContentComponent();
    if (content != null) {
      headerContent.add(content, BorderLayout.CENTER);
    }
    headerContent.revalidate();
    headerContent.repaint();
    boolean last = current.getNextPanelId() == null;
    backButton.setEnabled(!history.isEmpty());
    nextButton.setEnabled(!last);
    getOkButton().setEnabled(last);
    getRootPane().setDefaultButton(last ? getOkButton() : nextButton);
  }

  /**
   * The OK button finishes through {@link #onOk()}.
   *
   * @see ro.dalvetec.ui.application.BaseDialog#doOk()
   */
  @Override
  public void doOk() {
    onOk();
  }

  /**
   * Finishes the wizard: closes it with the OK result.
   */
  protected void onOk() {
    super.doOk();
  }
}
