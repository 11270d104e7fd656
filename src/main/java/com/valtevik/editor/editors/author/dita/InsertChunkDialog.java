package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.net.URL;
import java.util.Iterator;

import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.DitaAuthorSupport;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.references.RelativeReferencesContext;

/**
 * Lets the user choose a topic reference of the map open in the DITA Maps Manager, and inserts the
 * content of its topic as a content reference: by key when the map refers to the topic by key.
 */
public class InsertChunkDialog extends InsertLinkDialog {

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
  public InsertChunkDialog(Shell parentShell, DitaAuthorSupport ditaSupport, ContentCompletionHandler handler,
      RelativeReferencesContext context, DitaMapEditorPage page, int offset, boolean xmlElementsForReaders,
      ReferenceInsertListener listener) {
    super(parentShell, "Insert_chunk", page, listener);
  }

  /**
   * A content reference to a topic by URL names the topic's id: the one the <code>href</code>
   * names, else the first the file holds.
   *
   * @see com.valtevik.editor.editors.author.dita.InsertLinkDialog#insert(ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener, java.net.URL, java.lang.String)
   */
  @Override
  protected void insert(ReferenceInsertListener listener, URL topic, String key) throws AuthorOperationException {
    if (topic == null) {
      listener.insertReference("conkeyref", key);
    } else if (topic.getRef() != null) {
      listener.insertReference("conref", topic.toString());
    } else {
      Iterator<String> ids = AbstractDitaDialog.readTargets(topic).keySet().iterator();
      listener.insertReference("conref", ids.hasNext() ? topic + "#" + ids.next() : topic.toString());
    }
  }
}
