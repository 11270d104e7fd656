package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.reference.ExternalReferenceTab;
import ro.dalvetec.ecss.dita.reference.ReferenceType;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * Lets the user choose the target of a DITA reference, a file or web address and, when asked, an
 * element of the file, and hands the reference to the insert listener.
 */
public abstract class AbstractDitaDialog extends AbstractDialog {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(AbstractDitaDialog.class.getName());
  /**
   * The names of the DITA topic elements.
   */
  private static final List<String> TOPIC_NAMES = Arrays.asList("topic", "concept", "task", "reference",
      "glossentry", "troubleshooting");
  /**
   * The kind of reference.
   */
  private final ReferenceType type;
  /**
   * <code>true</code> when an element of the file may be chosen as the target.
   */
  private final boolean chooseTarget;
  /**
   * The web extension, may be null.
   */
  private final ExternalReferenceTab webExtTab;
  /**
   * The URL in the field, null when it is not a URL.
   */
  private URL selectedURL;
  /**
   * Inserts the reference, may be null.
   */
  private final ReferenceInsertListener listener;
  /**
   * <code>true</code> when the reference goes in <code>href</code> whatever its kind.
   */
  private final boolean forceHref;
  /**
   * The URL field.
   */
  private Combo urlCombo;
  /**
   * The elements of the file that may be targets.
   */
  private org.eclipse.swt.widgets.List targetsList;
  /**
   * The targets listed, their fragment identifiers in order.
   */
  private List<String> targets = Arrays.asList();
  /**
   * The reference chosen with OK.
   */
  private String reference;

  /**
   * Constructor.
   *
   * @param type The kind of reference.
   * @param parentShell The parent shell.
   * @param chooseTarget <code>true</code> when an element of the file may be chosen as the target.
   * @param modal <code>true</code> to block the other windows while it is open.
   * @param webExtTab The web extension, whose addresses the URL field proposes; may be null.
   * @param selectedURL The URL shown first, may be null.
   * @param listener Inserts the reference, may be null.
   * @param forceHref <code>true</code> when the reference goes in <code>href</code> whatever its
   *        kind.
   */
  protected AbstractDitaDialog(ReferenceType type, Shell parentShell, boolean chooseTarget, boolean modal,
      ExternalReferenceTab webExtTab, URL selectedURL, ReferenceInsertListener listener, boolean forceHref) {
    super(parentShell, true, modal);
    this.type = type;
    this.chooseTarget = chooseTarget;
    this.webExtTab = webExtTab;
    this.selectedURL = selectedURL;
    this.listener = listener;
    this.forceHref = forceHref;
  }

  /**
   * @return The attribute the reference goes in.
   */
  private String getAttributeName() {
    return forceHref ? "href" : type.getAttributeName();
  }

  /**
   * @see com.valtevik.editor.dialogs.AbstractDialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(MessageFormat.format(Translator.translate("Insert_reference"), getAttributeName()));
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = WidgetFactory.createComposite((Composite) super.createDialogArea(parent), 3, 0);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    WidgetFactory.createLabel(area, Translator.translate("Url") + ":");
    urlCombo = WidgetFactory.createCombo(area, SWT.DROP_DOWN);
    GridData comboData = new GridData(SWT.FILL, SWT.NONE, true, false);
    comboData.widthHint = 400;
    urlCombo.setLayoutData(comboData);
    if (webExtTab != null) {
      for (URL url : webExtTab.getURLs()) {
        urlCombo.add(url.toString());
      }
    }
    Button browse = new Button(area, SWT.PUSH);
    browse.setText(Translator.translate("Browse"));
    browse.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String path = new FileDialog(getShell(), SWT.OPEN).open();
        if (path != null) {
          urlCombo.setText(new File(path).toURI().toString());
        }
      }
    });
    if (chooseTarget) {
      WidgetFactory.createSectionTitle(area, Translator.translate("Target_element"), 3);
      targetsList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
      GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
      listData.horizontalSpan = 3;
      listData.heightHint = 200;
      targetsList.setLayoutData(listData);
    }
    // Every edit of the field reads the URL again and, for a file, the elements it may target.
    urlCombo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        urlChanged();
      }
    });
    urlCombo.setText(selectedURL != null ? selectedURL.toString() : "");
    return area;
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    urlChanged();
  }

  /**
   * Reads the URL of the field; OK is enabled only for a URL.
   */
  private void urlChanged() {
    try {
      selectedURL = new URL(urlCombo.getText().trim());
    } catch (MalformedURLException e) {
      selectedURL = null;
    }
    if (targetsList != null) {
      targets = Arrays.asList();
      targetsList.removeAll();
      if (selectedURL != null) {
        Map<String, String> read = readTargets(selectedURL);
        targets = Arrays.asList(read.keySet().toArray(new String[0]));
        for (Map.Entry<String, String> target : read.entrySet()) {
          targetsList.add(target.getKey() + " (" + target.getValue() + ")");
        }
      }
    }
    if (getButton(IDialogConstants.OK_ID) != null) {
      getButton(IDialogConstants.OK_ID).setEnabled(selectedURL != null);
    }
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    int target = targetsList != null ? targetsList.getSelectionIndex() : -1;
    reference = target >= 0 ? selectedURL + "#" + targets.get(target) : selectedURL.toString();
    super.okPressed();
  }

  /**
   * Opens the dialog and waits for it to close; on OK hands the reference to the insert listener.
   *
   * @throws AuthorOperationException When the listener cannot insert the reference.
   */
  public void showDialog() throws AuthorOperationException {
    if (open() == OK && listener != null) {
      listener.insertReference(getAttributeName(), reference);
    }
  }

  /**
   * @return The URL in the field when the dialog closed, with OK or not; null when it was not a
   *         URL.
   */
  public URL getSelectedURL() {
    return selectedURL;
  }

  /**
   * The elements with an id of a DITA file, as a reference names them after the <code>#</code>: a
   * topic by its id, an element of a topic by the topic's id, <code>/</code> and its own id.
   *
   * @param url The file.
   * @return The fragment identifiers of its elements with an id, in document order, each with the
   *         element's name; empty when it is not a file or cannot be read.
   */
  static Map<String, String> readTargets(URL url) {
    Map<String, String> targets = new LinkedHashMap<String, String>();
    if (!"file".equals(url.getProtocol())) {
      return targets;
    }
    try (InputStream in = url.openStream()) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The document type of a DITA file is not needed to list its ids.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      addTargets(factory.newDocumentBuilder().parse(in, url.toString()).getDocumentElement(), null, targets);
    } catch (Exception e) {
      logger.debug(e, e);
    }
    return targets;
  }

  /**
   * @param element An element.
   * @param topicId The id of the topic holding it, null when none does.
   * @param targets Receives the fragment identifiers of the element and its descendants.
   */
  private static void addTargets(Element element, String topicId, Map<String, String> targets) {
    String id = element.getAttribute("id");
    boolean topic = TOPIC_NAMES.contains(element.getNodeName())
        || (" " + element.getAttribute("class") + " ").contains(" topic/topic ");
    if (id.length() > 0) {
      targets.put(topic || topicId == null ? id : topicId + "/" + id, element.getNodeName());
      topicId = topic ? id : topicId;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        addTargets((Element) child, topicId, targets);
      }
    }
  }
}
