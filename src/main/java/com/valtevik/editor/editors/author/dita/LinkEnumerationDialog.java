package com.valtevik.editor.editors.author.dita;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.dialogs.enumeration.LinkEnumerationInfo;
import ro.dalvetec.ecss.references.RelativeReferencesContext;

/**
 * Lets the user check the links to enumerate among the proposals of the content completion at an
 * offset.
 */
public class LinkEnumerationDialog extends ChoiceDialog<String> {

  /**
   * Constructor.
   *
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The offset whose proposals are shown.
   * @param parentShell The parent shell.
   * @param initial The links checked first, may be null.
   */
  public LinkEnumerationDialog(ContentCompletionHandler handler, RelativeReferencesContext context, int offset,
      Shell parentShell, LinkEnumerationInfo initial) {
    super(parentShell, "Choose_links", handler.getProposals(offset), new LabelProvider(), true,
        initial == null ? Collections.<String>emptyList() : initial.getLinks());
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The checked links, null when the dialog was cancelled.
   */
  public LinkEnumerationInfo showAndGetEnumeration() {
    List<String> chosen = openAndGetChosen();
    return chosen == null ? null : new LinkEnumerationInfo(chosen);
  }
}
