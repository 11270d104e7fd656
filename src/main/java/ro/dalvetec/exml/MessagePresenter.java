package ro.dalvetec.exml;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows messages to the user in a message dialog over the active window; with no window on this
 * thread the message is logged.
 */
public class MessagePresenter {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(MessagePresenter.class.getName());
  /**
   * The instance.
   */
  private static final MessagePresenter instance = new MessagePresenter();

  /**
   * @return The presenter.
   */
  public static MessagePresenter getInstance() {
    return instance;
  }

  /**
   * @param message The information to show.
   */
  public void showInfoMessage(String message) {
    show(message, MessageDialog.INFORMATION, "Information");
  }

  /**
   * @param message The error to show.
   */
  public void showErrorMessage(String message) {
    show(message, MessageDialog.ERROR, "Error");
  }

  /**
   * @param message The message.
   * @param kind The kind of message dialog.
   * @param titleKey The key of the title.
   */
  private void show(String message, int kind, String titleKey) {
    Display display = Display.getCurrent();
    Shell shell = display == null ? null : display.getActiveShell();
    if (shell == null && display != null && display.getShells().length > 0) {
      shell = display.getShells()[0];
    }
    if (shell == null) {
      logger.info(message);
      return;
    }
    MessageDialog.open(kind, shell, MessagesProvider.getMessages().getTranslation(titleKey), message, 0);
  }
}
