package ro.dalvetec.exml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of the editor family's main frame descriptors.
 */
public class BaseMainFrameDescriptorTest {

  /**
   * Holds the project files.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Only a single existing file with the "xpr" extension is a project to open alone.
   */
  @Test
  public void singleProjectFileOnly() throws IOException {
    EditorFrameDescriptor descriptor = new EditorFrameDescriptor();
    String project = folder.newFile("p.xpr").getPath();
    assertTrue(descriptor.containsProjectOnly(new String[] {project}));
    assertFalse(descriptor.containsProjectOnly(new String[] {project, project}));
    assertFalse(descriptor.containsProjectOnly(new String[] {folder.newFile("p.XPR").getPath()}));
    assertFalse(descriptor.containsProjectOnly(new String[] {folder.newFolder("d.xpr").getPath()}));
    assertFalse(descriptor.containsProjectOnly(new String[] {new File(folder.getRoot(), "q.xpr").getPath()}));
    assertFalse(descriptor.containsProjectOnly(new String[] {folder.newFile("xpr").getPath()}));
    assertFalse(descriptor.containsProjectOnly(null));
  }

  /**
   * The window takes two thirds of the screen, and at least 1000x700.
   */
  @Test
  public void windowIsAtLeastTheMinimum() {
    int[] size = new AuthorFrameDescriptor().getDefaultWindowSize();
    assertTrue(size[0] >= 1000 && size[1] >= 700);
  }
}
