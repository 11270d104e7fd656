package com.valtevik.editor.editors.xml;

import com.valtevik.editor.dialogs.Translator;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.exml.options.Options;

/**
 * A field for the path of a configuration file, with a button that browses for it.
 */
public class ConfigFileChooser extends Composite {
  /**
   * The prefix of the option keys that keep the last folder browsed, by chooser.
   */
  private static final String LAST_DIR_KEY_PREFIX = "file.chooser.last.dir.";
  /**
   * The path field.
   */
  private final Text pathText;
  /**
   * <code>true</code> to turn a typed path into an absolute one.
   */
  private final boolean absolutePath;

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param historyKey The key the last folder browsed is kept under, in the options.
   * @param extensions The file patterns of the browse dialog, such as <code>*.xml</code>.
   * @param extensionNames The names of the patterns, null to show the patterns.
   * @param initialPath The path shown first, may be null.
   * @param labelText A label before the field, may be null.
   * @param tooltip The tooltip of the field, may be null.
   * @param readOnly <code>true</code> when the path can only be browsed for, not typed.
   * @param browseButton <code>true</code> for the browse button.
   * @param absolutePath <code>true</code> to turn a typed path into an absolute one.
   * @param fieldSpan The number of columns the field takes.
   * @param mustExist <code>true</code> to browse for an existing file (open), else to save one.
   * @param grabWidth <code>true</code> for the field to take the free width.
   */
  public ConfigFileChooser(Composite parent, final String historyKey, final String[] extensions,
      final String[] extensionNames, String initialPath, String labelText, String tooltip, boolean readOnly,
      boolean browseButton, final boolean absolutePath, int fieldSpan, final boolean mustExist, boolean grabWidth) {
    super(parent, SWT.NONE);
    GridLayout layout = new GridLayout(fieldSpan + 2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    Label label = new Label(this, SWT.NONE);
    label.setText(labelText == null ? "" : labelText);
    label.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
    label.setVisible(labelText != null);
    ((GridData) label.getLayoutData()).exclude = labelText == null;

    pathText = new Text(this, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
    GridData data = new GridData(SWT.FILL, SWT.CENTER, grabWidth, false);
    data.horizontalSpan = fieldSpan;
    pathText.setLayoutData(data);
    pathText.setText(initialPath == null ? "" : initialPath);
    if (tooltip != null) {
      pathText.setToolTipText(tooltip);
    }
    this.absolutePath = absolutePath;

    if (browseButton) {
      Button browse = new Button(this, SWT.PUSH);
      browse.setText(Translator.translate("Browse") + "...");
      browse.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          FileDialog dialog = new FileDialog(getShell(), mustExist ? SWT.OPEN : SWT.SAVE);
          dialog.setFilterExtensions(extensions);
          dialog.setFilterNames(extensionNames != null ? extensionNames : extensions);
          Options options = Options.getInstance();
          dialog.setFilterPath(options.getStringProperty(LAST_DIR_KEY_PREFIX + historyKey));
          String path = dialog.open();
          if (path != null) {
            pathText.setText(path);
            options.setStringProperty(LAST_DIR_KEY_PREFIX + historyKey, dialog.getFilterPath());
          }
        }
      });
    }
  }

  /**
   * @param path The path to show.
   */
  public void setFilePath(String path) {
    pathText.setText(path);
  }

  /**
   * @return The path shown, null when the field is empty.
   */
  public String getFilePath() {
    String path = pathText.getText().trim();
    if (path.length() == 0) {
      return null;
    }
    return absolutePath ? new File(path).getAbsolutePath() : path;
  }

  /**
   * Enables or disables the field and the browse button together.
   *
   * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    for (Control child : getChildren()) {
      child.setEnabled(enabled);
    }
  }
}
