package com.valtevik.editor.dialogs;

import com.valtevik.editor.EditorPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Creates the widgets of the plug-in's pages and dialogs, with the same look everywhere.
 */
public class WidgetFactory {

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A label.
   */
  public static Label createLabel(Composite parent, String text) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
    return label;
  }

  /**
   * @param parent The parent.
   * @param widthHint The width the text wraps at.
   * @param heightHint The height, or <code>SWT.DEFAULT</code>.
   * @return A label whose text wraps; the caller sets the text.
   */
  public static Label createWrappingLabel(Composite parent, int widthHint, int heightHint) {
    Label label = new Label(parent, SWT.WRAP);
    GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.widthHint = widthHint;
    data.heightHint = heightHint;
    label.setLayoutData(data);
    return label;
  }

  /**
   * @param parent The parent.
   * @param text The note.
   * @return A wrapping label for a note, in italic.
   */
  public static Label createInfoLabel(Composite parent, String text) {
    Label label = new Label(parent, SWT.WRAP);
    label.setText(text);
    label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT));
    return label;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A check box.
   */
  public static Button createCheckBox(Composite parent, String text) {
    Button button = new Button(parent, SWT.CHECK);
    button.setText(text);
    return button;
  }

  /**
   * @param parent The parent.
   * @param text The text.
   * @return A radio button.
   */
  public static Button createRadioButton(Composite parent, String text) {
    Button button = new Button(parent, SWT.RADIO);
    button.setText(text);
    return button;
  }

  /**
   * @param parent The parent.
   * @return A single line text field that fills its column.
   */
  public static Text createText(Composite parent) {
    Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    return text;
  }

  /**
   * @param parent The parent.
   * @return A short text field for a number, 60 pixels wide.
   */
  public static Text createTextField(Composite parent) {
    Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
    GridData data = new GridData(SWT.NONE, SWT.NONE, false, false);
    data.widthHint = 60;
    text.setLayoutData(data);
    return text;
  }

  /**
   * @param parent The parent.
   * @param style The SWT style of the combo.
   * @return A combo.
   */
  public static Combo createCombo(Composite parent, int style) {
    return new Combo(parent, style);
  }

  /**
   * @param parent The parent.
   * @param columns The number of columns.
   * @param margin The margins, in pixels.
   * @return A composite with a grid layout of equal margins.
   */
  public static Composite createComposite(Composite parent, int columns, int margin) {
    return createGridComposite(parent, columns, margin, margin);
  }

  /**
   * @param parent The parent.
   * @param columns The number of columns.
   * @param marginWidth The left and right margins.
   * @param marginHeight The top and bottom margins.
   * @return A composite with a grid layout.
   */
  public static Composite createGridComposite(Composite parent, int columns, int marginWidth, int marginHeight) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(columns, false);
    layout.marginWidth = marginWidth;
    layout.marginHeight = marginHeight;
    composite.setLayout(layout);
    return composite;
  }

  /**
   * @param parent The parent, with a grid layout.
   * @param title The section title.
   * @return The section header: the title in bold followed by a line to the right edge.
   */
  public static Composite createSection(Composite parent, String title) {
    Composite section = createGridComposite(parent, 2, 0, 0);
    section.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    Label label = createLabel(section, title);
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
    new Label(section, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    return section;
  }

  /**
   * @param parent The parent, with a grid layout of one column.
   * @param title The section title.
   * @return The section header, set apart from the controls above it.
   */
  public static Composite createSectionLabel(Composite parent, String title) {
    Composite section = createSection(parent, title);
    ((GridData) section.getLayoutData()).verticalIndent = 8;
    return section;
  }

  /**
   * @param parent The parent, with a grid layout.
   * @param title The section title.
   * @param span The number of columns the header spans.
   * @return The section header.
   */
  public static Composite createSectionTitle(Composite parent, String title, int span) {
    Composite section = createSectionLabel(parent, title);
    ((GridData) section.getLayoutData()).horizontalSpan = span;
    return section;
  }

  /**
   * @param parent The parent, with a grid layout.
   * @return A horizontal line across the parent.
   */
  public static Label createSeparator(Composite parent) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    return separator;
  }

  /**
   * @param parent The parent, with a grid layout.
   * @return An empty cell that takes the free width.
   */
  public static Label addSpacer(Composite parent) {
    Label spacer = new Label(parent, SWT.NONE);
    spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    spacer.setBackground(parent.getBackground());
    return spacer;
  }

  /**
   * Shows an error and waits for the user to close it.
   *
   * @param shell The parent shell.
   * @param title The title.
   * @param message The message.
   */
  public static void showError(Shell shell, String title, String message) {
    org.eclipse.jface.dialogs.MessageDialog.openError(shell, title, message);
  }

  /**
   * Shows a message with the given buttons and waits for the user to press one.
   *
   * @param title The title.
   * @param defaultButtonIndex The index of the default button.
   * @param message The message.
   * @param buttonLabels The buttons.
   * @return The index of the pressed button, {@link MessageDialog#RETURN_CLOSE} when the window
   * was closed.
   */
  public static int showMessageDialog(String title, int defaultButtonIndex, String message, String[] buttonLabels) {
    int[] buttonIds = new int[buttonLabels.length];
    for (int i = 0; i < buttonIds.length; i++) {
      buttonIds[i] = i;
    }
    return new MessageDialog(getActiveShell(), title, message, buttonLabels, buttonIds, null,
        defaultButtonIndex, false).open();
  }

  /**
   * @return The active shell, else the shell of the active workbench window; null when there is
   * neither.
   */
  public static Shell getActiveShell() {
    Shell shell = Display.getDefault().getActiveShell();
    if (shell == null) {
      IWorkbenchWindow window = EditorPlugin.getActiveWorkbenchWindow();
      shell = window != null ? window.getShell() : null;
    }
    return shell;
  }

  /**
   * @return <code>true</code> when a view may be restored: the workbench is neither starting nor
   * closing.
   */
  public static boolean canRestoreViews() {
    IWorkbench workbench = EditorPlugin.getDefault().getWorkbench();
    return !workbench.isStarting() && !workbench.isClosing();
  }

  /**
   * Runs a task on the user interface thread after the pending events.
   *
   * @param runnable The task.
   */
  public static void runLater(Runnable runnable) {
    Display.getDefault().asyncExec(runnable);
  }

  /**
   * @param color A color stored in the options as <code>#RRGGBB</code>.
   * @return The color as an SWT RGB.
   */
  public static RGB toRgb(String color) {
    int rgb = Integer.parseInt(color.trim().substring(1), 16);
    return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
  }

  /**
   * @param rgb An SWT RGB.
   * @return The color as stored in the options, <code>#RRGGBB</code>.
   */
  public static String toColorString(RGB rgb) {
    return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
  }
}
