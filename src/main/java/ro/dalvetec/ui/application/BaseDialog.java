package ro.dalvetec.ui.application;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Base of the application's dialogs: a body (the content pane subclasses fill) above a row of
 * OK / Cancel buttons. The constructor builds the dialog without showing it.
 */
public class BaseDialog extends JDialog {
  /**
   * The OK button, in the <code>buttons</code> mask of the constructor.
   */
  public static final int OK_BUTTON = 1;
  /**
   * The Cancel button, in the <code>buttons</code> mask of the constructor.
   */
  public static final int CANCEL_BUTTON = 2;
  /**
   * Result when the dialog was closed with OK.
   */
  public static final int RESULT_OK = 1;
  /**
   * Result when the dialog was cancelled or closed.
   */
  public static final int RESULT_CANCEL = 0;
  /**
   * Internationalized messages.
   */
  protected static final Messages messages = MessagesProvider.getMessages();
  /**
   * The body the subclasses fill.
   */
  private final JPanel body = new JPanel(new BorderLayout());
  /**
   * The OK button.
   */
  private final JButton okButton = new JButton(messages.getTranslation("OK"));
  /**
   * The Cancel button.
   */
  private final JButton cancelButton = new JButton(messages.getTranslation("Cancel"));
  /**
   * The panel holding the buttons, right aligned.
   */
  protected final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
  /**
   * The result of the last showing.
   */
  private int result = RESULT_CANCEL;
  /**
   * Minimum width after pack, 0 for none.
   */
  private int minimumWidthForPack;
  /**
   * Minimum height after pack, 0 for none.
   */
  private int minimumHeightForPack;

  /**
   * Constructor. The owner is the active frame, if any.
   *
   * @param modal <code>true</code> for a modal dialog.
   * @param buttons The buttons to show, a mask of {@link #OK_BUTTON} and {@link #CANCEL_BUTTON}.
   */
  public BaseDialog(boolean modal, int buttons) {
    super(findActiveFrame(), modal);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancel();
      }
    });
    JPanel root = new JPanel(new BorderLayout(0, 11));
    root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    root.add(body, BorderLayout.CENTER);
    root.add(buttonsPanel, BorderLayout.SOUTH);
    super.setContentPane(root);

    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doOk();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });
    if ((buttons & OK_BUTTON) != 0) {
      buttonsPanel.add(okButton);
      getRootPane().setDefaultButton(okButton);
    }
    if ((buttons & CANCEL_BUTTON) != 0) {
      buttonsPanel.add(cancelButton);
    }
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    getRootPane().getActionMap().put("cancel", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });
  }

  /**
   * @return The focused frame, or the first visible one, or <code>null</code>.
   */
  private static Frame findActiveFrame() {
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if (active != null) {
      Window w = active instanceof Frame ? active : SwingUtilities.getWindowAncestor(active);
      if (w instanceof Frame) {
        return (Frame) w;
      }
    }
    for (Frame frame : Frame.getFrames()) {
      if (frame.isVisible()) {
        return frame;
      }
    }
    return null;
  }

  /**
   * @return The body of the dialog, above the buttons.
   */
  @Override
  public Container getContentPane() {
    return body;
  }

  /**
   * Sets the title from a message key.
   *
   * @param tag The message key of the title.
   */
  public void setTitleTag(String tag) {
    setTitle(messages.getTranslation(tag));
  }

  /**
   * @param text The text of the Cancel button.
   */
  public void setCancelButtonText(String text) {
    cancelButton.setText(text);
  }

  /**
   * @return The OK button.
   */
  protected JButton getOkButton() {
    return okButton;
  }

  /**
   * @param width The minimum width the dialog keeps after {@link #pack()}.
   */
  public void setMinimumWidthForPack(int width) {
    this.minimumWidthForPack = width;
  }

  /**
   * @param height The minimum height the dialog keeps after {@link #pack()}.
   */
  public void setMinimumHeightForPack(int height) {
    this.minimumHeightForPack = height;
  }

  /**
   * Packs the dialog, keeping the minimum width and height set for packing, and centers it on its
   * owner.
   */
  @Override
  public void pack() {
    super.pack();
    Dimension size = getSize();
    if (size.width < minimumWidthForPack || size.height < minimumHeightForPack) {
      setSize(Math.max(size.width, minimumWidthForPack), Math.max(size.height, minimumHeightForPack));
    }
    setLocationRelativeTo(getOwner());
  }

  /**
   * Shows or hides the dialog; a showing starts with the Cancel result.
   *
   * @see java.awt.Dialog#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      result = RESULT_CANCEL;
    }
    super.setVisible(visible);
  }

  /**
   * Called by the OK button: closes the dialog with the OK result.
   */
  public void doOk() {
    result = RESULT_OK;
    setVisible(false);
  }

  /**
   * Called by the Cancel button, Escape and the window's close: closes with the Cancel result.
   */
  public void doCancel() {
    result = RESULT_CANCEL;
    setVisible(false);
  }

  /**
   * @return {@link #RESULT_OK} when the last showing ended with OK, else {@link #RESULT_CANCEL}.
   */
  public int getResult() {
    return result;
  }

  /**
   * @return The help page of the dialog, <code>null</code> for none.
   */
  public String getHelpPageID() {
    return null;
  }

  /**
   * @return Insets for a component that is last on its line, above the next line.
   */
  protected Insets getDefaultInsetsLastOnLine() {
    return new Insets(0, 0, 7, 0);
  }

  /**
   * @return Insets for a component in the middle of the last line.
   */
  protected Insets getDefaultInsetsLastLineMiddle() {
    return new Insets(0, 0, 0, 5);
  }

  /**
   * @return Empty insets.
   */
  protected Insets getNoInsets() {
    return new Insets(0, 0, 0, 0);
  }
}
