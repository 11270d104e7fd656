package com.valtevik.editor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.exml.options.Options;

/**
 * Helpers of the plug-in's GUI tests: a fresh options profile, finding widgets by their text,
 * pressing them as a user does, and driving the dialogs that block.
 */
public class SwtTestSupport {
  /**
   * The system property naming the options folder.
   */
  private static final String OPTIONS_DIR = "com.valtevik.customOptionsDir";

  /**
   * @return The display of the test thread.
   */
  public static Display display() {
    return Display.getDefault();
  }

  /**
   * Starts a fresh profile: an empty options folder.
   *
   * @return The options.
   * @throws Exception When the folder cannot be made.
   */
  public static Options freshOptions() throws Exception {
    File dir = Files.createTempDirectory("options").toFile();
    dir.deleteOnExit();
    System.setProperty(OPTIONS_DIR, dir.getPath());
    return reloadOptions();
  }

  /**
   * Reads the options again from their file, as the next run of the program does.
   *
   * @return The options.
   * @throws Exception When the options cannot be reset.
   */
  public static Options reloadOptions() throws Exception {
    Field instance = Options.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return Options.getInstance();
  }

  /**
   * Runs the pending events.
   */
  public static void pump() {
    while (display().readAndDispatch()) {
      // Next event.
    }
  }

  /**
   * @param root A control.
   * @param type The widget class.
   * @return The widgets of the class in the control's tree, in creation order.
   */
  public static <T extends Control> List<T> findAll(Control root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Composite) {
      for (Control child : ((Composite) root).getChildren()) {
        found.addAll(findAll(child, type));
      }
    }
    return found;
  }

  /**
   * @param root A control.
   * @param text The text of the button, or its start.
   * @return The button.
   */
  public static Button button(Control root, String text) {
    for (Button button : findAll(root, Button.class)) {
      if (button.getText().startsWith(text)) {
        return button;
      }
    }
    throw new AssertionError("No button " + text);
  }

  /**
   * @param root A control.
   * @param item An item of the combo.
   * @return The combo.
   */
  public static Combo combo(Control root, String item) {
    for (Combo combo : findAll(root, Combo.class)) {
      if (combo.indexOf(item) >= 0) {
        return combo;
      }
    }
    throw new AssertionError("No combo with " + item);
  }

  /**
   * Selects an item of a combo as the user does.
   *
   * @param combo The combo.
   * @param item The item.
   */
  public static void select(Combo combo, String item) {
    combo.select(combo.indexOf(item));
    combo.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Clicks a button: a check box or a toggle changes its state, a radio button is chosen among
   * its siblings.
   *
   * @param button The button.
   */
  public static void click(Button button) {
    if ((button.getStyle() & SWT.RADIO) != 0) {
      for (Button sibling : findAll(button.getParent(), Button.class)) {
        if ((sibling.getStyle() & SWT.RADIO) != 0) {
          sibling.setSelection(sibling == button);
        }
      }
    } else if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
      button.setSelection(!button.getSelection());
    }
    button.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * @param title The title of a shell.
   * @return The open shell with this title, null when none.
   */
  public static Shell shell(String title) {
    for (Shell shell : display().getShells()) {
      if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
        return shell;
      }
    }
    return null;
  }

  /**
   * Runs a call that opens a dialog and blocks, while the driver works the dialog once it shows.
   * A dialog still open after 20 seconds is closed, so a test never hangs.
   *
   * @param title The title of the dialog.
   * @param driver Works the open dialog, given its shell.
   * @param blocking The call that opens the dialog.
   */
  public static void whileOpen(final String title, final ShellDriver driver, Runnable blocking) {
    final long start = System.currentTimeMillis();
    final boolean[] driven = new boolean[1];
    display().timerExec(100, new Runnable() {
      @Override
      public void run() {
        Shell shell = shell(title);
        if (shell != null) {
          driven[0] = true;
          // As a user, act once the window has handled what it queued while opening.
          pump();
          driver.drive(shell);
        } else if (System.currentTimeMillis() - start < 20000) {
          display().timerExec(100, this);
        }
      }
    });
    display().timerExec(20000, new Runnable() {
      @Override
      public void run() {
        Shell shell = shell(title);
        if (shell != null && !driven[0]) {
          shell.close();
        }
      }
    });
    blocking.run();
  }

  /**
   * Works an open dialog.
   */
  public interface ShellDriver {
    /**
     * @param shell The dialog's shell.
     */
    void drive(Shell shell);
  }
}
