package ro.dalvetec.svn.repository;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnCheckout;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.ui.application.MessageDialogs;

/**
 * The dialog of the Check out command: it asks for the repository URL, the destination and the
 * checkout options, then checks the working copy out with SVNKit.
 */
public class CheckoutWorkingCopyDialog extends CheckoutDialog {
  /**
   * The logger.
   */
  private static final Logger logger = Logger.getLogger(CheckoutWorkingCopyDialog.class.getName());

  /**
   * Constructor.
   */
  public CheckoutWorkingCopyDialog() {
    super(true);
    setTitleTag("Check_out");
  }

  /**
   * Shows the dialog and, when it is accepted, checks the working copy out.
   *
   * @param svnContext The SVN context.
   * @return The new working copy, <code>null</code> when cancelled or when the checkout failed
   * (the user is told why).
   */
  public File showAndCheckout(SvnContext svnContext) {
    configure(svnContext, null, SVNRevision.HEAD, SVNRevision.HEAD, true, true);
    if (getResult() != RESULT_OK) {
      return null;
    }
    try {
      checkout();
      return getDestinationDir();
    } catch (SVNException e) {
      logger.error(e, e);
      MessageDialogs.showMessage(messages.getTranslation("Operation_failed") + ": " + e.getMessage(),
          messages.getTranslation("Error"), JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  /**
   * Checks out the URL into the destination with the options accepted in the dialog.
   *
   * @return The revision checked out.
   * @throws SVNException When the checkout fails.
   */
  long checkout() throws SVNException {
    SVNURL url = SVNURL.parseURIDecoded(getUrlText().trim());
    SvnOperationFactory factory = new SvnOperationFactory();
    try {
      SvnCheckout checkout = factory.createCheckout();
      checkout.setSource(SvnTarget.fromURL(url, getRevision()));
      checkout.setSingleTarget(SvnTarget.fromFile(getDestinationDir()));
      checkout.setRevision(getRevision());
      checkout.setDepth(getDepth());
      checkout.setIgnoreExternals(isIgnoreExternals());
      checkout.setTargetWorkingCopyFormat(getFormatIndex());
      return checkout.run();
    } finally {
      factory.dispose();
    }
  }
}
