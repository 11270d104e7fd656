package ro.dalvetec.ui.application.bundle;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Detection of the installed bundle.
 */
public class BundleDescriptorSingletonTest {

  /**
   * Holds the bundle.descriptor file.
   */
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  /**
   * Forgets the detected bundle and the properties.
   */
  @After
  public void tearDown() {
    System.clearProperty("com.valtevik.bundle.descriptor");
    System.clearProperty("com.valtevik.editor.home.url");
    BundleDescriptorSingleton.setBundleDescriptorForTests(null);
  }

  /**
   * @param property The bundle property, or null.
   * @param fileLine The line of the bundle.descriptor file, or null for no file.
   * @return The detected bundle.
   */
  private BundleDescriptor detect(String property, String fileLine) throws Exception {
    tearDown();
    if (property != null) {
      System.setProperty("com.valtevik.bundle.descriptor", property);
    }
    File file = new File(home.getRoot(), "bundle.descriptor");
    file.delete();
    if (fileLine != null) {
      Files.write(file.toPath(), fileLine.getBytes("UTF-8"));
    }
    System.setProperty("com.valtevik.editor.home.url", home.getRoot().toURI().toString());
    return BundleDescriptorSingleton.getBundleDescriptor();
  }

  /**
   * The property names the bundle, else the first line of the file in the home folder, else the
   * bundle is the Editor.
   */
  @Test
  public void detectsTheBundle() throws Exception {
    assertEquals(DiffBundleDescriptor.class, detect("diff", null).getClass());
    assertEquals(AuthorComponentBundleDescriptor.class,
        detect(null, " component \nsvnClient\n").getClass());
    assertEquals("the property wins over the file", SyncroSVNClientBundleDescriptor.class,
        detect("svnClient", "author").getClass());
    assertEquals("an empty property reads the file", DeveloperBundleDescriptor.class,
        detect("", "developer").getClass());
    assertEquals("names are case-sensitive", EditorBundleDescriptor.class,
        detect("Author", null).getClass());
    assertEquals("no file", EditorBundleDescriptor.class, detect(null, null).getClass());
    assertEquals("empty file", EditorBundleDescriptor.class, detect(null, "").getClass());
  }

  /**
   * Every name the detection accepts is given back by the description of its bundle.
   */
  @Test
  public void descriptionNamesTheDetectedBundle() throws Exception {
    for (String name : new String[] {"editor", "author", "developer", "diff", "svnClient",
        "component", "webapp"}) {
      detect(name, null);
      assertEquals(name, BundleDescriptorSingleton.getBundleDescriptorDescription());
    }
  }
}
