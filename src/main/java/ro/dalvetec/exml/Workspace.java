package ro.dalvetec.exml;

/**
 * The workspace the editors run in, as seen by the dialogs: it reports their errors.
 */
public class Workspace {
  /**
   * The instance.
   */
  private static final Workspace instance = new Workspace();

  /**
   * @return The workspace.
   */
  public static Workspace getInstance() {
    return instance;
  }

  /**
   * @param message The error to show the user.
   */
  public void showErrorMessage(String message) {
    MessagePresenter.getInstance().showErrorMessage(message);
  }
}
