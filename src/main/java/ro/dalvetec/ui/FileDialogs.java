package ro.dalvetec.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks the user for a file or a folder, through the shared file chooser.
 */
public class FileDialogs {
  /**
   * The instance.
   */
  private static final FileDialogs instance = new FileDialogs();
  /**
   * The title of the next dialog.
   */
  private String dialogTitle;

  /**
   * @return The instance.
   */
  public static FileDialogs getInstance() {
    return instance;
  }

  /**
   * @param dialogTitle The title of the next dialog.
   */
  public void setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  /**
   * Asks for one file or folder.
   *
   * @param directoriesOnly <code>true</code> to choose a folder.
   * @return The chosen file, <code>null</code> when cancelled.
   */
  public File chooseFile(boolean directoriesOnly) {
    FileChooser chooser = FileChooserSingleton.getFileChooserInstance();
    chooser.setFileSelectionMode(directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle(dialogTitle);
    return chooser.showOpenDialog() == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
  }
}
