package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.dialogs.reference.LinkOptions;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceSearchTab;
import ro.dalvetec.ecss.references.RelativeReferencesContext;
import ro.dalvetec.io.FileSystemUtil;

/**
 * Lets the user search the DITA files of the edited document's folder, and the web extension's
 * addresses, for a text, and fills the chosen one in the link options.
 */
public class ReferenceSearchDialog extends AbstractDialog {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ReferenceSearchDialog.class.getName());
  /**
   * The location of the edited document.
   */
  private final URL elementLocation;
  /**
   * Receives the chosen target.
   */
  private final LinkOptions linkOptions;
  /**
   * The title of the dialog.
   */
  private final String dialogTitle;
  /**
   * The web extension, may be null.
   */
  private final ReferenceSearchTab webExtTab;
  /**
   * The text searched first.
   */
  private final String initialSearchText;
  /**
   * The search field.
   */
  private Text searchText;
  /**
   * The results list.
   */
  private org.eclipse.swt.widgets.List resultsList;
  /**
   * The results listed, in order.
   */
  private List<URL> results = new ArrayList<URL>();
  /**
   * The result chosen with OK, null when none was selected.
   */
  private URL chosen;

  /**
   * Constructor.
   *
   * @param elementLocation The location of the edited document.
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The caret offset.
   * @param parentShell The parent shell.
   * @param linkOptions Receives the chosen target.
   * @param dialogTitle The title of the dialog.
   * @param webExtTab The web extension, whose addresses are searched too; may be null.
   * @param initialSearchText The text searched first, may be null.
   */
  public ReferenceSearchDialog(URL elementLocation, ContentCompletionHandler handler,
      RelativeReferencesContext context, int offset, Shell parentShell, LinkOptions linkOptions, String dialogTitle,
      ReferenceSearchTab webExtTab, String initialSearchText) {
    super(parentShell, true, true);
    this.elementLocation = elementLocation;
    this.linkOptions = linkOptions;
    this.dialogTitle = dialogTitle;
    this.webExtTab = webExtTab;
    this.initialSearchText = initialSearchText;
  }

  /**
   * @see com.valtevik.editor.dialogs.AbstractDialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(dialogTitle);
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    WidgetFactory.createLabel(area, Translator.translate("Search_for") + ":");
    searchText = WidgetFactory.createText(area);
    resultsList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.widthHint = 450;
    data.heightHint = 200;
    resultsList.setLayoutData(data);
    // The results follow every edit of the search text.
    searchText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        search();
      }
    });
    searchText.setText(initialSearchText != null ? initialSearchText : "");
    return area;
  }

  /**
   * Lists the DITA files under the folder of the edited document whose text holds the search
   * text, then the web extension's addresses that hold it, ignoring case.
   */
  private void search() {
    String text = searchText.getText().toLowerCase(Locale.ROOT);
    results = new ArrayList<URL>();
    resultsList.removeAll();
    try {
      // The DITA files of the folder and its subfolders, sorted by path.
      final List<Path> files = new ArrayList<Path>();
      Files.walkFileTree(Paths.get(elementLocation.toURI()).getParent(), new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
          if (isDita(file)) {
            files.add(file);
          }
          return FileVisitResult.CONTINUE;
        }
      });
      Collections.sort(files);
      for (Path file : files) {
        if (new String(Files.readAllBytes(file), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).contains(text)) {
          results.add(file.toUri().toURL());
        }
      }
    } catch (Exception e) {
      logger.debug(e, e);
    }
    if (webExtTab != null) {
      for (URL url : webExtTab.getURLs()) {
        if (url.toString().toLowerCase(Locale.ROOT).contains(text)) {
          results.add(url);
        }
      }
    }
    for (URL result : results) {
      resultsList.add(result.toString());
    }
  }

  /**
   * @param file A file.
   * @return <code>true</code> for a DITA topic or map.
   */
  private static boolean isDita(Path file) {
    String extension = FileSystemUtil.getExtension(file.getFileName().toString());
    return Files.isRegularFile(file) && ("dita".equals(extension) || "ditamap".equals(extension));
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    int index = resultsList.getSelectionIndex();
    chosen = index >= 0 ? results.get(index) : null;
    super.okPressed();
  }

  /**
   * Opens the dialog and waits for it to close; on OK fills the selected result in the link
   * options.
   */
  public void showSearchDialog() {
    if (open() == OK && chosen != null) {
      linkOptions.setTarget(chosen);
    }
  }
}
