package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.DitaAuthorSupport;
import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.references.RelativeReferencesContext;

/**
 * Lets the user choose a topic reference of the map open in the DITA Maps Manager, and inserts a
 * link to its topic: by key when the map refers to the topic by key.
 */
public class InsertLinkDialog extends ChoiceDialog<Element> {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(InsertLinkDialog.class.getName());
  /**
   * The map, null when no map is open in the manager.
   */
  private final URL mapURL;
  /**
   * Inserts the reference.
   */
  private final ReferenceInsertListener listener;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param ditaSupport The DITA support of the author page.
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param page The page of the DITA Maps Manager, null when the manager is not open.
   * @param offset The caret offset.
   * @param xmlElementsForReaders <code>true</code> when the author page shows the XML elements.
   * @param listener Inserts the reference.
   */
  public InsertLinkDialog(Shell parentShell, DitaAuthorSupport ditaSupport, ContentCompletionHandler handler,
      RelativeReferencesContext context, DitaMapEditorPage page, int offset, boolean xmlElementsForReaders,
      ReferenceInsertListener listener) {
    this(parentShell, "Insert_link", page, listener);
  }

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param titleKey The key of the title.
   * @param page The page of the DITA Maps Manager, null when the manager is not open.
   * @param listener Inserts the reference.
   */
  protected InsertLinkDialog(Shell parentShell, String titleKey, DitaMapEditorPage page,
      ReferenceInsertListener listener) {
    this(parentShell, titleKey, page != null ? page.getEditorLocation() : null, listener);
  }

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param titleKey The key of the title.
   * @param mapURL The map, null when no map is open in the manager.
   * @param listener Inserts the reference.
   */
  private InsertLinkDialog(Shell parentShell, String titleKey, URL mapURL, ReferenceInsertListener listener) {
    super(parentShell, titleKey, readTopicReferences(mapURL), new LabelProvider() {
      @Override
      public String getText(Object reference) {
        return getLabel((Element) reference);
      }
    }, false, Collections.<Element>emptyList());
    this.mapURL = mapURL;
    this.listener = listener;
  }

  /**
   * @param mapURL The map, may be null.
   * @return The elements of the map that refer to a topic, by <code>href</code> or
   *         <code>keyref</code>, in document order, leaving out maps and external resources;
   *         empty without a map or when it cannot be read.
   */
  private static List<Element> readTopicReferences(URL mapURL) {
    List<Element> references = new ArrayList<Element>();
    if (mapURL != null) {
      try {
        NodeList elements = DitaMapSupport.readMap(mapURL).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
          Element element = (Element) elements.item(i);
          if (!"external".equals(element.getAttribute("scope")) && (element.getAttribute("keyref").length() > 0
              || (element.getAttribute("href").length() > 0 && !DitaMapSupport.isDitaMap(element.getAttribute("href"))))) {
            references.add(element);
          }
        }
      } catch (IOException e) {
        logger.warn("Cannot read the map " + mapURL, e);
      }
    }
    return references;
  }

  /**
   * @param reference A topic reference.
   * @return Its navigation title, with its <code>href</code> or <code>keyref</code>.
   */
  private static String getLabel(Element reference) {
    String target = reference.getAttribute("keyref").length() > 0 ? reference.getAttribute("keyref")
        : reference.getAttribute("href");
    String title = reference.getAttribute("navtitle");
    return title.length() > 0 ? title + " (" + target + ")" : target;
  }

  /**
   * @see com.valtevik.editor.editors.author.dita.ChoiceDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    if (mapURL == null) {
      WidgetFactory.createLabel(area, Translator.translate("No_map_in_manager"));
    }
    return area;
  }

  /**
   * Opens the dialog and waits for it to close; on OK hands the reference to the chosen topic to
   * the insert listener.
   *
   * @throws AuthorOperationException When the listener cannot insert the reference.
   */
  public void showInsertDialog() throws AuthorOperationException {
    List<Element> chosen = openAndGetChosen();
    if (chosen != null && !chosen.isEmpty()) {
      Element reference = chosen.get(0);
      String keyref = reference.getAttribute("keyref");
      try {
        insert(listener, keyref.length() > 0 ? null : new URL(mapURL, reference.getAttribute("href")), keyref);
      } catch (MalformedURLException e) {
        throw new AuthorOperationException(e.getMessage());
      }
    }
  }

  /**
   * Inserts a link to a topic: by <code>keyref</code> when the map refers to it by key, else by
   * <code>href</code>.
   *
   * @param listener Inserts the reference.
   * @param topic The topic, null when the map refers to it by key.
   * @param key The key the map refers to the topic by, empty when it refers by URL.
   * @throws AuthorOperationException When the listener cannot insert the reference.
   */
  protected void insert(ReferenceInsertListener listener, URL topic, String key) throws AuthorOperationException {
    if (topic == null) {
      listener.insertReference("keyref", key);
    } else {
      listener.insertReference("href", topic.toString());
    }
  }
}
