// Stand-in for the author page's hook of DITA support (the author page is a renderer that is not
// part of this build): what the page asks of the DITA support.
package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.List;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.dialogs.choice.ElementsChoice;
import ro.dalvetec.ecss.dita.dialogs.choice.KeysChoice;
import ro.dalvetec.ecss.dita.dialogs.enumeration.LinkEnumerationInfo;
import ro.dalvetec.ecss.dita.dialogs.proposal.CompletionProposalInfo;
import ro.dalvetec.ecss.dita.dialogs.reference.LinkOptions;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceInsertListener;
import ro.dalvetec.ecss.dita.dialogs.reference.ReferenceSearchTab;
import ro.dalvetec.ecss.dita.filter.FilterOptions;
import ro.dalvetec.ecss.dita.reference.ExternalReferenceTab;
import ro.dalvetec.ecss.dita.reference.ReferenceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.references.RelativeReferencesContext;

/**
 * The DITA support the author page calls.
 */
public interface DitaAuthorSupport {
  /**
   * Lets the user choose a reference and hands it to the listener.
   *
   * @param type The kind of reference.
   * @param shell The parent shell.
   * @param insert <code>true</code> to insert a reference to an element, <code>false</code> for a
   *        web or topic reference.
   * @param webExtTab The web extension of the dialog, may be null.
   * @param webURL A web address the page proposes, may be null.
   * @param modal <code>true</code> for a modal dialog.
   * @param listener Inserts the chosen reference.
   * @throws AuthorOperationException When the reference cannot be inserted.
   */
  void showReferenceDialog(ReferenceType type, Object shell, boolean insert, ExternalReferenceTab webExtTab,
      URL webURL, boolean modal, ReferenceInsertListener listener) throws AuthorOperationException;

  /**
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The caret offset.
   * @param shell The parent shell.
   * @param initial The proposal chosen first, may be null.
   * @return The chosen proposal, null when none.
   */
  CompletionProposalInfo chooseCompletionProposal(ContentCompletionHandler handler, RelativeReferencesContext context,
      int offset, Object shell, CompletionProposalInfo initial);

  /**
   * Lets the user search a target and fills it in the link options.
   *
   * @param elementLocation The location of the edited document.
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The caret offset.
   * @param shell The parent shell.
   * @param linkOptions Receives the chosen target.
   * @param dialogTitle The title of the dialog.
   * @param webExtTab The web extension of the dialog, may be null.
   * @param initialSearchText The text searched first.
   * @param forLink <code>true</code> when the target is for a link.
   */
  void showReferenceSearchDialog(URL elementLocation, ContentCompletionHandler handler,
      RelativeReferencesContext context, int offset, Object shell, LinkOptions linkOptions, String dialogTitle,
      ReferenceSearchTab webExtTab, String initialSearchText, boolean forLink);

  /**
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The caret offset.
   * @param shell The parent shell.
   * @param initial The links chosen first, may be null.
   * @return The chosen links, null when none.
   */
  LinkEnumerationInfo chooseLinkEnumeration(ContentCompletionHandler handler, RelativeReferencesContext context,
      int offset, Object shell, LinkEnumerationInfo initial);

  /**
   * @param initialSearchText The filter text shown first.
   * @param dialogTypeLink <code>true</code> when the filter is of links.
   * @param shell The parent shell.
   * @return The chosen options, null when none.
   */
  FilterOptions chooseFilterOptions(String initialSearchText, boolean dialogTypeLink, Object shell);

  /**
   * Lets the user choose a topic of the map and hands a link or content reference to it to the
   * listener.
   *
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The caret offset.
   * @param shell The parent shell.
   * @param forLink <code>true</code> for a link, <code>false</code> for a chunk.
   * @param xmlElementsForReaders <code>true</code> when the page shows the XML elements.
   * @param listener Inserts the reference.
   * @throws AuthorOperationException When the reference cannot be inserted.
   */
  void insertLinkOrChunk(ContentCompletionHandler handler, RelativeReferencesContext context, int offset,
      Object shell, boolean forLink, boolean xmlElementsForReaders, ReferenceInsertListener listener)
      throws AuthorOperationException;

  /**
   * @param elements The elements to choose from.
   * @param forLink <code>true</code> when the elements are for a link.
   * @param shell The parent shell.
   * @return The chosen elements, null when none.
   */
  ElementsChoice chooseElements(List<AuthorElement> elements, boolean forLink, Object shell);

  /**
   * @param locationURL The location whose keys are chosen from.
   * @param shell The parent shell.
   * @return The chosen keys, null when none.
   */
  KeysChoice chooseKeys(URL locationURL, Object shell);

  /**
   * @param authorAccess The access to the author page.
   * @return What a copy of the page's selection puts on the clipboard.
   */
  AuthorClipboardObject createClipboardObject(AuthorAccess authorAccess);

  /**
   * Pastes the clipboard into the page's selected node.
   *
   * @param authorAccess The access to the author page.
   */
  void pasteIntoSelectedNode(AuthorAccess authorAccess);

  /**
   * Tells the user a key reference does not resolve.
   *
   * @param authorAccess The access to the author page.
   * @param key The key.
   */
  void handleKeyNotFound(AuthorAccess authorAccess, String key);

  /**
   * @param authorAccess The access to the author page.
   * @return The chosen resource, null when none.
   */
  URL chooseResourceURL(AuthorAccess authorAccess);
}
