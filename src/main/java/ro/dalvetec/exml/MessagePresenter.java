package ro.dalvetec.exml;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows messages to the user in a message box over the active window; with no window on this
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
    show(message, SWT.ICON_INFORMATION, "Information");
  }

  /**
   * @param message The error to show.
   */
  public void showErrorMessage(String message) {
    show(message, SWT.ICON_ERROR, "Error");
  }

  /**
   * @param message The message.
   * @param icon The SWT icon style.
   * @param titleKey The key of the title.
   */
  private void show(String message, int icon, String titleKey) {
    Display display = Display.getCurrent();
    Shell shell = display == null ? null : display.getActiveShell();
    if (shell == null && display != null && display.getShells().length > 0) {
      shell = display.getShells()[0];
    }
    if (shell == null) {
      logger.info(message);
      return;
    }
    MessageBox box = new MessageBox(shell, icon | SWT.OK);
    box.setText(MessagesProvider.getMessages().getMessage(titleKey));
    box.setMessage(message);
    box.open();
  }
}
