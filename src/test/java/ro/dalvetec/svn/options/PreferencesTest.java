package ro.dalvetec.svn.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.exml.LinkLabel;
import ro.dalvetec.exml.OxygenSystemProperties;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.svn.SvnMainFrame;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.ui.BrowseTextField;
import ro.dalvetec.ui.application.EnumComboBoxModel;

/**
 * The Preferences command of the SVN client: the diff page saves its values into the options,
 * which keep them on disk, and loads them again.
 */
public class PreferencesTest {
  /**
   * Holds the working copy.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The main window.
   */
  private static SvnMainFrame frame;

  /**
   * Opens the main window.
   *
   * @throws Exception When it cannot be opened.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    frame = WorkingCopyFixture.openClient(WorkingCopyFixture.makeWorkingCopy(folder.getRoot()));
  }

  /**
   * Closes the main window.
   */
  @AfterClass
  public static void tearDownClass() {
    onEdt(() -> frame.dispose());
  }

  /**
   * @return The diff page, once the preferences show.
   * @throws Exception When they do not show.
   */
  private static SvnDiffOptionsPage openPreferences() throws Exception {
    SwingUtilities.invokeLater(() -> frame.getSvnContext().getAction(ActionId.ACTION_PREFERENCES_ID).actionPerformed(null));
    SvnDiffOptionsPage[] page = new SvnDiffOptionsPage[1];
    assertTrue(waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && window instanceof javax.swing.JDialog) {
          page[0] = find((javax.swing.JDialog) window, SvnDiffOptionsPage.class, null);
        }
      }
      return page[0] != null;
    }));
    return page[0];
  }

  /**
   * OK saves the page into the options and their file; a new showing loads them; a checked
   * external application without a path is saved unchecked.
   *
   * @throws Exception When it fails.
   */
  @SuppressWarnings("unchecked")
  @Test
  public void saveAndReload() throws Exception {
    SvnDiffOptionsPage page = openPreferences();
    // The licence manager holds no licence: no link to the colours page.
    assertNull(find(page, LinkLabel.class, null));
    onEdt(() -> {
      find(page, JCheckBox.class, "Show pseudo-conflicts").setSelected(true);
      find(page, JCheckBox.class, "Use an external diff application for conflicts").setSelected(true);
      find(page, BrowseTextField.class, null).setText("/usr/bin/meld ${local} ${base} ${incoming}");
      find(page, EnumComboBoxModel.class, null).setSelectedItem(DiffInfo.ComplexityLevel.LOW);
      find(page.getRootPane(), JButton.class, "OK").doClick();
    });
    assertTrue(waitFor(() -> !page.isShowing()));
    Options options = Options.getInstance();
    assertTrue(options.getBooleanProperty("diff.show.pseudo.conflicts"));
    assertTrue(options.getBooleanProperty("svn.use.external.diff.application"));
    assertEquals("/usr/bin/meld ${local} ${base} ${incoming}", options.getStringProperty("svn.external.comparator.path"));
    assertEquals(100, ((DiffInfo) options.getObjectProperty("three.way.diff.info.v12")).maxNoOfDiffs);
    File file = new File(System.getProperty(OxygenSystemProperties.COM_VALTEVIK_CUSTOM_OPTIONS_DIR), "options.ser");
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      Map<String, Object> saved = (Map<String, Object>) in.readObject();
      assertEquals(100, ((DiffInfo) saved.get("three.way.diff.info.v12")).maxNoOfDiffs);
      assertEquals(Boolean.TRUE, saved.get("diff.show.pseudo.conflicts"));
    }

    SvnDiffOptionsPage again = openPreferences();
    onEdt(() -> {
      assertTrue(find(again, JCheckBox.class, "Show pseudo-conflicts").isSelected());
      assertEquals(DiffInfo.ComplexityLevel.LOW, find(again, EnumComboBoxModel.class, null).getSelectedItem());
      BrowseTextField path = find(again, BrowseTextField.class, null);
      assertEquals("/usr/bin/meld ${local} ${base} ${incoming}", path.getText());
      path.setText(" ");
      find(again.getRootPane(), JButton.class, "OK").doClick();
    });
    assertTrue(waitFor(() -> !again.isShowing()));
    assertFalse(options.getBooleanProperty("svn.use.external.diff.application"));
    assertNull(options.getStringProperty("svn.external.comparator.path"));
  }
}
