/*
 * Runs a multi-step merge wizard for a single working copy item and turns the user's choices into
 * a MergeInfo. The merge-type panel decides which of the source panels is read; the options panel
 * supplies the flags shared by every merge type. populatePanels must be called before the dialog
 * is used, since it stores the target file and fills every panel from the item's status, URLs and
 * SVN context. onOk builds the MergeInfo and closes the wizard only when it is valid, caching the
 * result for getCachedMergeInfo.
 */
package ro.dalvetec.svn.wc.merge.ui;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.wc.status.VCItemStatus;
import ro.dalvetec.ui.application.MessageDialogs;
import ro.dalvetec.ui.wizard.WizardDialog;
import ro.dalvetec.util.PlatformDetector;

/**
 * SVN Merge dialog.
 *
 */
public class MergeDialog extends WizardDialog implements MergeInfoProvider {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = Logger.getLogger(MergeDialog.class.getName());

  /**
   * Merge dialog instance; singleton.
   */
  private static MergeDialog instance;

  /**
   * The WC file.
   */
  private File wcFile;

  /**
   * Merge info used by last ok action.
   */
  private MergeInfo mergeInfo;

  /**
   * Get this dialog instance.
   *
   * @return merge dialog.
   */
  public static MergeDialog getInstance() {

    // Created lazily on first request and reused, so panel contents and the cached merge info
    // persist between uses.
    if (instance == null) {

      instance = new MergeDialog();
    }

    return instance;
  }

  /**
   * Constructor.
   */
  private MergeDialog() {
    // EMPTY
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardDialog#createPanels()
   */
  @Override
  protected void createPanels() {

    setTitleTag("Merge");

    // Panels are added in this order: type choice, the four source panels, then the options panel,
    // which also gets this dialog as its merge-info provider.
    addPanel(new MergeTypePanel());
    addPanel(new MergeRevisionsPanel());
    addPanel(new SynchronizeBranchPanel());
    addPanel(new ReintegrateBranchPanel());
    addPanel(new Merge2UrlsPanel());
    addPanel(new MergeOptionsPanel(this));

    // macOS gets a larger minimum size than other platforms before the dialog is packed.
    if (PlatformDetector.isMacOS()) {
      setMinimumWidthForPack(550);
      setMinimumHeightForPack(670);
    } else {
      setMinimumWidthForPack(515);
      setMinimumHeightForPack(560);
    }

    pack();
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardDialog#showPanel(java.lang.String)
   */
  @Deprecated
  @Override
  public void showPanel(final String panelId) {

    // Only forwards to the wizard; internal code calls super.showPanel directly.
    super.showPanel(panelId);
  }

  /**
   * Prepare merge panels.
   *
   * @param status the working copy item status.
   * @param url the URL of the working copy item.
   * @param rootUrl the root URL of the repository.
   * @param branchTag <code>true</code> if merge source url must be branch or tag.
   * @param svnContext the SVN context.
   */
  public void populatePanels(
      VCItemStatus status,
      SVNURL url,
      SVNURL rootUrl,
      boolean branchTag,
      SvnContext svnContext) {

    // The status file becomes the merge target stored for getMergeInfo, and its absolute path is
    // handed to each source panel.
    this.wcFile = status.getFile();
    final String path = wcFile.getAbsolutePath();

    // Set values to merge type panel
    ((MergeTypePanel) panels.get(PanelIds.MERGE_TYPE_PANEL_ID.toString())).setStatus(status, branchTag);

    // Set values to merge revisions panel
    ((MergeRevisionsPanel) panels.get(PanelIds.MERGE_REVISIONS_PANEL_ID.toString())).setParameters(
        path,
        url,
        status.getSVNRevision(),
        status.getLastChangedSVNRevision(),
        status.isDirectory(),
        branchTag,
        rootUrl,
        svnContext);

    // Set values to synchronize branch panel
    ((SynchronizeBranchPanel) panels.get(PanelIds.SYNCHRONIZE_BRANCH_PANEL_ID.toString())).setParameters(
        path,
        url,
        status.getSVNRevision(),
        status.getLastChangedSVNRevision(),
        status.isDirectory(),
        branchTag,
        rootUrl,
        svnContext);

    // Set values to reintegrate branch panel
    ((ReintegrateBranchPanel) panels.get(PanelIds.REINTEGRATE_BRANCH_PANEL_ID.toString())).setParameters(
        path,
        url,
        status.getSVNRevision(),
        status.getLastChangedSVNRevision(),
        status.isDirectory(),
        branchTag,
        rootUrl,
        svnContext);

    // Set values to merge 2 urls panel
    ((Merge2UrlsPanel) panels.get(PanelIds.MERGE_2_URLS_PANEL_ID.toString())).setParameters(
        path,
        url,
        status.getSVNRevision(),
        status.getLastChangedSVNRevision(),
        status.isDirectory(),
        branchTag,
        rootUrl,
        svnContext);

    // Set values to merge options panel
    ((MergeOptionsPanel) panels.get(PanelIds.MERGE_OPTIONS_PANEL_ID.toString())).setSource(url, svnContext);

    // Once every panel is filled, the wizard opens on the merge-type panel.
    super.showPanel(PanelIds.MERGE_TYPE_PANEL_ID.toString());
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardDialog#onOk()
   */
  @Override
  protected void onOk() {

    // The result is cached in the field before validation; when it is null, an error has already
    // been shown and the wizard stays open.
    mergeInfo = getMergeInfo();
    if (mergeInfo != null) {
      super.onOk();
    }
  }

  /**
   * Get merge parameters.
   *
   * @return the merge parameters, <code>null</code> if they are invalid.
   */
  @Override
  public MergeInfo getMergeInfo() {

    // This local variable hides the field, so calling getMergeInfo directly never changes the
    // cached value; only onOk does.
    MergeInfo mergeInfo = null;

    final MergeType mergeType = ((MergeTypePanel) panels.get(PanelIds.MERGE_TYPE_PANEL_ID.toString())).getMergeType();
    try {

      SVNURL url = null;
      SVNRevision revision = null;
      // Only the revisions merge fills ranges, and only the two-URL merge fills url2 and
      // revision2; every other merge type leaves them null.
      List<SVNRevisionRange> ranges = null;
      SVNURL url2 = null;
      SVNRevision revision2 = null;

      switch (mergeType) {

      case MERGE_REVISIONS:

        MergeRevisionsPanel mergeRevPanel = (MergeRevisionsPanel) panels.get(PanelIds.MERGE_REVISIONS_PANEL_ID
            .toString());
        UrlRevision urlRevision = mergeRevPanel.getUrlRevision();
        url = urlRevision.url;
        revision = urlRevision.revision;
        ranges = mergeRevPanel.getRevisionList();
        break;

      case SYNCHRONIZE_BRANCH:

        SynchronizeBranchPanel syncPanel = (SynchronizeBranchPanel) panels.get(PanelIds.SYNCHRONIZE_BRANCH_PANEL_ID
            .toString());
        urlRevision = syncPanel.getUrlRevision();
        url = urlRevision.url;
        revision = urlRevision.revision;
        break;

      case REINTEGRATE_BRANCH:

        ReintegrateBranchPanel reintPanel = (ReintegrateBranchPanel) panels.get(PanelIds.REINTEGRATE_BRANCH_PANEL_ID
            .toString());
        urlRevision = reintPanel.getUrlRevision();
        url = urlRevision.url;
        revision = urlRevision.revision;
        break;

      case MERGE_2_URLS:

        Merge2UrlsPanel mergeUrlsPanel = (Merge2UrlsPanel) panels.get(PanelIds.MERGE_2_URLS_PANEL_ID.toString());
        urlRevision = mergeUrlsPanel.getUrlRevision();
        url = urlRevision.url;
        // The first revision comes from the start revision of the first entry in the start list,
        // and the second from the first entry in the end list, so each list needs at least one
        // entry.
        revision = mergeUrlsPanel.startRanges.getList().get(0)
            .getStartRevision();

        urlRevision = mergeUrlsPanel.getSecondUrlRevision();
        url2 = urlRevision.url;
        revision2 = mergeUrlsPanel.endRanges.getList().get(0).getStartRevision();
        break;

      // Any merge type without a case is turned into an SVNException, so it reaches the same error
      // dialog and null result as an invalid panel value.
      default:

        LOG.warn("Unknown merge type: " + mergeType);
        String msg = "Unknown merge type: " + mergeType;
        SVNErrorMessage errorMessage = SVNErrorMessage.create(SVNErrorCode.UNKNOWN, msg);
        throw new SVNException(errorMessage);

      }

      // Read the merge options
      MergeOptionsPanel mergeOptionsPanel = (MergeOptionsPanel) panels.get(PanelIds.MERGE_OPTIONS_PANEL_ID.toString());

      // The options panel is read for every merge type, and the flag after the dry-run flag is
      // always passed as false from this dialog.
      mergeInfo = new MergeInfo(
          mergeType,
          url,
          revision,
          ranges,
          url2,
          revision2,
          wcFile,
          mergeOptionsPanel.isIgnoreAncestry(),
          mergeOptionsPanel.isForce(),
          mergeOptionsPanel.isRecordOnly(),
          mergeOptionsPanel.isDryRun(),
          false,
          mergeOptionsPanel.isIgnoreWhitespace());

    } catch (SVNException ex) {

      // The exception is logged only at debug level, but its message is always shown to the user
      // before null is returned.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Invalid merge info[" + mergeType + "]: " + ex, ex);
      }
      MessageDialogs.showMessage(ex.getMessage(), messages.getTranslation("Error"), JOptionPane.ERROR_MESSAGE);
    }

    return mergeInfo;
  }

  /**
   * Get cached merge info.
   *
   * @return cached merge info.
   */
  public MergeInfo getCachedMergeInfo() {

    // Holds the value set by the last onOk, which may be null if the last attempt failed
    // validation.
    return mergeInfo;
  }

}
