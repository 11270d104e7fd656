package com.valtevik.editor.editors.author.dita;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.ecss.contentcompletion.ContentCompletionHandler;
import ro.dalvetec.ecss.dita.dialogs.proposal.CompletionProposalInfo;
import ro.dalvetec.ecss.references.RelativeReferencesContext;

/**
 * Lets the user choose one of the proposals of the content completion at an offset.
 */
public class CompletionProposalDialog extends ChoiceDialog<String> {

  /**
   * Constructor.
   *
   * @param handler The content completion.
   * @param context The context of relative references.
   * @param offset The offset whose proposals are shown.
   * @param parentShell The parent shell.
   * @param initial The proposal selected first, may be null.
   */
  public CompletionProposalDialog(ContentCompletionHandler handler, RelativeReferencesContext context, int offset,
      Shell parentShell, CompletionProposalInfo initial) {
    super(parentShell, "Choose_proposal", handler.getProposals(offset), new LabelProvider(), false,
        initial == null ? Collections.<String>emptyList() : Collections.singletonList(initial.getProposal()));
  }

  /**
   * Opens the dialog and waits for it to close.
   *
   * @return The chosen proposal, null when the dialog was cancelled or none was selected.
   */
  public CompletionProposalInfo showAndGetProposal() {
    List<String> chosen = openAndGetChosen();
    return chosen == null || chosen.isEmpty() ? null : new CompletionProposalInfo(chosen.get(0));
  }
}
