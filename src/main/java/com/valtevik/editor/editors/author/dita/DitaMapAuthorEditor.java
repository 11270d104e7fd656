/*
 * Connects the Author editor's DITA callbacks to SWT dialogs. Most choose and show methods cast
 * the untyped shell argument to an SWT Shell, open a dialog, and return its result. The class
 * remembers the last URL picked in each of two reference dialog modes, so the next dialog of that
 * mode starts where the previous one ended. Key, enumeration and context-map lookups first attach
 * the DITA Maps Manager view's map page from the active workbench window, then defer to the
 * inherited keys context logic. Clipboard and paste work on the author component reached by
 * casting AuthorAccess to AuthorAccessImpl.
 */
package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.author.clipboard.ClipboardSupport;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;
import com.valtevik.editor.editors.ditamap.actions.KeysResourceChooser;
import com.valtevik.editor.editors.ditamap.actions.paste.PasteCallback;
import com.valtevik.editor.view.DITAMapsManagerView;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.net.URL;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.AuthorEditorComponent;
import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.DitaAuthorSupport;
import ro.dalvetec.ecss.dita.DitaRefreshSupport;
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
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeysResolverFactory;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.AuthorAccessImpl;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.references.RelativeReferencesContext;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.util.URLUtil;

/**
 * Author page content completion handler and keys definitions support for the DITA maps support. 
 */

public class DitaMapAuthorEditor extends KeysContextEditor implements DitaAuthorSupport {
 
	/**
   * Logger for logging.
   */
  private static final Logger logger = 
      Logger.getLogger(DitaMapAuthorEditor.class.getName());

  /**
   * A constant with a message reference for internationalization. 
   */
  protected static final Messages messages = MessagesProvider.getMessages();
  
  /**
   * URL last chosen in the insert-mode reference dialog. It is null until the first dialog closes,
   * and it seeds the next InsertReferenceDialog.
   */
  private URL lastSelectedUrl;

  /**
   * URL last chosen in the non-insert DitaExtensionsDialog. It is kept apart from lastSelectedUrl
   * so the two modes never overwrite each other's starting location.
   */
  private URL lastSelectedKeysUrl;
  
  /**
   * Constructor.
   */
  public DitaMapAuthorEditor() {
    super();
    // Installs the resolver at construction, so key lookups have one before any dialog is opened.
    setKeysResolver(KeysResolverFactory.createResolver());
  }
  
  @Override
  public void showReferenceDialog(ReferenceType extensionType, Object shell,
        boolean insert, ExternalReferenceTab webExtTab, URL webURL, boolean modal, ReferenceInsertListener listener) 
      throws AuthorOperationException {
    // Insert mode uses InsertReferenceDialog and updates lastSelectedUrl. The other mode uses
    // DitaExtensionsDialog and updates lastSelectedKeysUrl.
    if (insert) {
        InsertReferenceDialog dialog = null;
        // With a web extension tab, the extended constructor is used with a trailing true. Without
        // one, the shorter constructor is used.
        if (webExtTab != null) {
           dialog = new InsertReferenceDialog(extensionType, (Shell) shell, false, webExtTab, lastSelectedUrl, listener, true);
        } else {
          dialog = new InsertReferenceDialog(extensionType, (Shell) shell, false, webExtTab, lastSelectedUrl, listener);
        }
        dialog.showDialog();
        // Read after showDialog returns, so the URL the user ended on becomes the starting point
        // of the next insert dialog.
        lastSelectedUrl = dialog.getSelectedURL();
      } else {
          DitaExtensionsDialog dialog = 
              new DitaExtensionsDialog(extensionType, (Shell) shell, false, lastSelectedKeysUrl, listener);
          dialog.showDialog();
          lastSelectedKeysUrl = dialog.getSelectedURL();
      }
  }
  
  @Override
  public CompletionProposalInfo chooseCompletionProposal(ContentCompletionHandler contentCompletionHandler,
      RelativeReferencesContext relativeReferencesContext,
      int completionCaretOffset, 
      Object shell,
      CompletionProposalInfo initialValueForCompletionProposal) {
    // The shell must be an SWT Shell. Any other object makes the cast throw ClassCastException
    // before a dialog appears.
    return new CompletionProposalDialog(
          contentCompletionHandler, 
          relativeReferencesContext,
          completionCaretOffset,
          (Shell) shell,
          initialValueForCompletionProposal
        ).showAndGetProposal();
  }

  @Override
  public void showReferenceSearchDialog(URL elementLocation,
      ContentCompletionHandler contentCompletionHandler, RelativeReferencesContext relativeReferencesContext,
      int completionCaretOffset, Object shell,
      LinkOptions linkOptions,
      String dialogTitle,
      ReferenceSearchTab webExtTab,
      String initialSearchText,
      boolean forLink) {
    ReferenceSearchDialog extDialog = new ReferenceSearchDialog(elementLocation, contentCompletionHandler,
        relativeReferencesContext, completionCaretOffset, (Shell) shell, linkOptions, 
        dialogTitle, webExtTab, initialSearchText);
    // Nothing is read back from the search dialog, so this method has no result to return to the
    // caller.
    extDialog.showSearchDialog();
  }
  
  @Override
  public LinkEnumerationInfo chooseLinkEnumeration(
      ContentCompletionHandler contentCompletionHandler,
      RelativeReferencesContext relativeReferencesContext,
      int completionCaretOffset,
      Object shell,
      LinkEnumerationInfo initialValueForLinkEnumeration) {
    LinkEnumerationDialog dialog = 
      new LinkEnumerationDialog(
          contentCompletionHandler,
          relativeReferencesContext,
          completionCaretOffset,
          (Shell) shell,
          initialValueForLinkEnumeration
      );
    
    // Returns whatever the enumeration dialog yields once it closes.
    return dialog.showAndGetEnumeration();
  }

  @Override
  public FilterOptions chooseFilterOptions(String initialSearchText, boolean dialogTypeLink, Object shell) {
    FilterOptionsDialog filterLinkDialog = new FilterOptionsDialog(initialSearchText, dialogTypeLink, (Shell) shell);
    // Returns the options chosen in the filter dialog for the given search text and dialog type.
    return filterLinkDialog.showAndGetOptions();
  }

  @Override
  public void insertLinkOrChunk(
      ContentCompletionHandler contentCompletionHandler,
      RelativeReferencesContext relativeReferencesContext,
      int completionCaretOffset, 
      Object shell, boolean forLink, 
      boolean xmlElementsForReaders, ReferenceInsertListener listener
    ) throws AuthorOperationException {
    // forLink selects between the link and chunk dialogs. Both receive this editor and the Maps
    // Manager map page, which is null when that view cannot be found.
    if(forLink) {
      InsertLinkDialog insertLinkDialog = new InsertLinkDialog(
          (Shell) shell,
          this,
          contentCompletionHandler,
          relativeReferencesContext, 
          getDitaMapEditorPage(),
          completionCaretOffset, 
          xmlElementsForReaders, listener);
      insertLinkDialog.showInsertDialog();
    } else {
      InsertChunkDialog insertChunkDialog = new InsertChunkDialog((Shell) shell, 
          this, 
          contentCompletionHandler, 
          relativeReferencesContext, 
          getDitaMapEditorPage(),
          completionCaretOffset,
          xmlElementsForReaders, listener);
      insertChunkDialog.showInsertDialog();
    }
  }
  
  @Override
  public ElementsChoice chooseElements(List<AuthorElement> elements, 
      boolean forLink, Object shell) {
    ElementsChoiceDialog dialog =
        new ElementsChoiceDialog((Shell) shell, elements, forLink);
    // Lets the user pick among the given elements and returns that choice.
    return dialog.showAndGetChoice();
  }

  @Override
  public KeysChoice chooseKeys(URL locationURL, Object shell) {
    KeysChoiceDialog dialog =
        new KeysChoiceDialog((Shell) shell, locationURL);
    
    // Lets the user pick keys defined for the given location and returns that choice.
    return dialog.showAndGetKeys();
  }
  
  @Override
  public AuthorClipboardObject createClipboardObject(AuthorAccess authorAccess) {  
    // Builds the clipboard object from the current selection of the author component behind
    // AuthorAccess. That access must be an AuthorAccessImpl.
    return ClipboardSupport.createFromSelection(((AuthorAccessImpl)authorAccess).getAuthorComponent(), false, false, false);
  }

  @Override
  public void pasteIntoSelectedNode(AuthorAccess authorAccess) {
    AuthorEditorComponent authorComponentWithSelectedNode = ((AuthorAccessImpl)authorAccess).getAuthorComponent();
    try {
      // Prefers the selected node. When nothing is selected, it falls back to the node at the
      // caret offset.
      AuthorDomNode authorDocumentNode=authorComponentWithSelectedNode.getSelectedNode();
      if(authorDocumentNode==null){
        authorDocumentNode=  authorComponentWithSelectedNode.
            getDocumentModel().getNodeAt(authorComponentWithSelectedNode.getCaretOffset());
      }
      
      PasteCallback pasteCallback= 
          new PasteCallback();
      // Pastes into the chosen node, passing that node's XML base URL. Any exception, including
      // one from a missing node, is logged and not passed on to the caller.
      pasteCallback.paste(authorDocumentNode, authorDocumentNode.getXMLBaseURL(), null);
    } catch (Exception e) {
      logger.error(e, e);
    }
  }

  /**
   * Gathers the active DITA maps manager view's map editor page. 
   * @return DITA maps manager view's map editor page.
   */
  private DitaMapEditorPage getDitaMapEditorPage() {
    // Stays null when there is no active window, no active page, or no Maps Manager view.
    DitaMapEditorPage ditaMapEditorPage = null;
      IWorkbenchWindow activeWorkbenchWindow = 
          EditorPlugin.getActiveWorkbenchWindow();
      if(activeWorkbenchWindow != null && activeWorkbenchWindow.getActivePage() != null) {
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage != null) {          
          // In the first branch, findView may restore a view that is not yet created. In the
          // second branch, getView(false) never restores one, so a view that has not been restored
          // yields null.
          if(WidgetFactory.canRestoreViews()) {
            IViewPart findView = activePage.findView(DITAMapsManagerView.getViewID());
            if(findView != null){
              DITAMapsManagerView ditaMapsManager = (DITAMapsManagerView) findView;
              ditaMapEditorPage = ditaMapsManager.getDitaMapEditorPage();
            }
          } else {
            IViewReference viewReference = 
                activePage.findViewReference(DITAMapsManagerView.getViewID());
            if (viewReference != null) {
              DITAMapsManagerView ditaMapsManager = 
                  (DITAMapsManagerView) viewReference.getView(false);
              if (ditaMapsManager != null) {
                ditaMapEditorPage = ditaMapsManager.getDitaMapEditorPage();
              }
            }
          }
        }
      }
    return ditaMapEditorPage;
  }

  @Override
  public void handleKeyNotFound(AuthorAccess authorAccess, String text) {
    // Starts with the translated key-not-found message, formatted with the unresolved key text.
    StringBuilder message = new StringBuilder(
        MessageFormat.format(messages.getTranslation("Key_not_found"), text));
    // This call goes through the override below, which first re-attaches the current Maps Manager
    // page.
    URL mapURL = getContextDITAMapURL();
    // Explains where keys came from: the context map's file name if known, otherwise the owner of
    // a forced root map, otherwise a note that no map was available.
    if (mapURL != null) {
      message.append(" ")
          .append(
              MessageFormat.format(
                  messages.getTranslation("Keys_gathered_from_ditamap"), URLUtil.extractFileName(mapURL)));
    } else if (isRootMapForced()) {
      message.append(" ").append(MessageFormat.format(
          messages.getTranslation("Root_map_set_by"), getRootMapOwner()));
    } else {
      message.append(" ").append(messages.getTranslation("Keys_not_gathered_no_ditamap"));
    }
    String contextChangeAction = messages.getTranslation("Change_root_map");
    // The buttons are offered in the order change root map, then close. A return value of 0
    // therefore means the user chose to change the root map.
    int action = 
        WidgetFactory.showMessageDialog(messages.getTranslation("Key_not_resolved"), 1,  
            message.toString(), new String[] {contextChangeAction, messages.getTranslation("Close")});
    boolean changeContext = action == 0;
    if (changeContext) {
      RootMapDialog actionDialog = 
          new RootMapDialog(WidgetFactory.getActiveShell(), getDitaMapEditorPage(), false);
        // References are refreshed only when the root map dialog is confirmed with OK. Cancelling
        // leaves the current state as it is.
        boolean pressedOk = actionDialog.open() == IDialogConstants.OK_ID;
      if (pressedOk) {
        DitaRefreshSupport.refreshReferences(authorAccess, false);
      }
    }
  }

  @Override
  public URL getContextDITAMapURL() {
    // The map page is looked up again on every call because the Maps Manager view can open or
    // close between calls. setMapEditorPage swaps its save listener only when the page actually
    // differs.
    setMapEditorPage(getDitaMapEditorPage());
    return super.getContextDITAMapURL();
  }

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL refBaseURL) {
    setMapEditorPage(getDitaMapEditorPage());
    // Re-attaches the current map page before the inherited lookup, for the same reason as the
    // context map URL.
    return super.getEnumerationDefs(refBaseURL);
  }
  
  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL refBaseURL) {
    setMapEditorPage(getDitaMapEditorPage());
    // Re-attaches the current map page so the inherited key lookup sees the map currently in the
    // Manager.
    return super.getKeys(refBaseURL);
  }

  @Override
  public URL chooseResourceURL(AuthorAccess authorAccess) {
    // Opens the keys resource chooser on the active shell and returns the URL it gives back.
    return KeysResourceChooser.chooseResource(WidgetFactory.getActiveShell());
  }	
}
