// Stand-in for the author page's completion proposal (the author page is a renderer that is not
// part of this build): it carries the proposal the dialog's user picked.
package ro.dalvetec.ecss.dita.dialogs.proposal;

/**
 * A completion proposal.
 */
public class CompletionProposalInfo {
  /**
   * The proposal.
   */
  private final String proposal;

  /**
   * Constructor.
   *
   * @param proposal The proposal.
   */
  public CompletionProposalInfo(String proposal) {
    this.proposal = proposal;
  }

  /**
   * @return The proposal.
   */
  public String getProposal() {
    return proposal;
  }
}
