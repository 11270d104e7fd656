package ro.dalvetec.svn.wc.merge.ui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.wizard.WizardPanel;

/**
 * Base class for all the panels used in MergeDialog.
 *
 */
abstract class MergePanelBase extends WizardPanel {

  /**
   * Empty icon height.
   */
  private static final int emptyIconHeight = Icons.getIcon("/images/Empty16.gif").getIconHeight();

  /**
   * Label sub-component ensuring min height is that of an empty icon.
   */
  private final JLabel contentLabel = new JLabel() {
    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {

      // Keeps the label at least as tall as the empty icon. A short or empty description then
      // takes the same height as one with an icon.
      Dimension size = super.getPreferredSize();
      if (size.height < emptyIconHeight) {
        size.height = emptyIconHeight;
      }

      return size;
    }
  };

  /**
   * Constructor.
   *
   * @param id the id of this panel.
   * @param title the title of the panel.
   * @param description the description of the panel.
   * @param helpIndex relative help page URL.
   */
  MergePanelBase(
      final PanelIds id,
      final String title,
      final String description,
      final String helpIndex) {

    // The panel is registered under id.toString(). MergeDialog looks panels up by the same
    // PanelIds strings.
    super(id.toString(), helpIndex, title);

    contentLabel.setText(description);
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#getContentComponent()
   */
  @Override
  public JComponent getContentComponent() {

    return contentLabel;
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#getTitle()
   */
  @Override
  public String getTitle() {

    // Every merge panel reports the same title here; the constructor's title argument goes only to
    // the superclass.
    return messages.getTranslation("Merge");
  }
}
