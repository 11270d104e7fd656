package ro.dalvetec.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copies of the files an XSLT extension uses, and their relative paths.
 */
public class XSLTExtensionIOUtilTest {

  /**
   * The input and output folders.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File base;
  private File output;
  private File outside;

  /**
   * Makes base/css/my style.css, outside/logo.png and an empty output folder.
   */
  @Before
  public void setUp() throws IOException {
    base = folder.newFolder("base");
    output = folder.newFolder("output");
    outside = folder.newFolder("outside");
    new File(base, "css").mkdir();
    Files.write(new File(base, "css/my style.css").toPath(), "p {}".getBytes("UTF-8"));
    Files.write(new File(outside, "logo.png").toPath(), new byte[] {1, 2});
  }

  /**
   * A file under the base folder keeps its relative place in the output; a file outside it goes
   * into the named subfolder under a name made unique by its path.
   */
  @Test
  public void copiesKeepingTheRelativePlace() throws IOException {
    assertEquals("css/my_style.css", XSLTExtensionIOUtil.copyFile(base.getPath(),
        "css/my%20style.css", output.getPath(), "extra"));
    assertEquals("p {}", new String(Files.readAllBytes(new File(output, "css/my_style.css").toPath()),
        "UTF-8"));

    File logo = new File(outside, "logo.png").getCanonicalFile();
    String copied = XSLTExtensionIOUtil.copyFile(base.getPath(), logo.toURI().toString(),
        output.getPath(), "extra");
    assertEquals("extra/logo_" + Math.abs(logo.toString().hashCode()) + ".png", copied);
    assertTrue(new File(output, copied).isFile());

    File sibling = folder.newFolder("baseline");
    Files.write(new File(sibling, "logo.png").toPath(), new byte[] {3});
    File siblingLogo = new File(sibling, "logo.png").getCanonicalFile();
    assertEquals("extra/logo_" + Math.abs(siblingLogo.toString().hashCode()) + ".png",
        XSLTExtensionIOUtil.copyFile(base.getPath(), siblingLogo.getPath(), output.getPath(), "extra"));
  }

  /**
   * Only the location is computed when asked; a location already in the output is kept; a
   * missing input, a missing base folder and a remote location are errors; no location gives "".
   */
  @Test
  public void locationRules() throws IOException {
    assertEquals("css/my_style.css", XSLTExtensionIOUtil.copyFile(base.getPath(),
        "css/my style.css", output.getPath(), "extra", true));
    assertFalse(new File(output, "css/my_style.css").exists());

    Files.write(new File(output, "done.css").toPath(), new byte[0]);
    assertEquals("done.css", XSLTExtensionIOUtil.copyFile(base.getPath(), "done.css",
        output.getPath(), "extra"));
    assertEquals("", XSLTExtensionIOUtil.copyFile(base.getPath(), null, output.getPath(), "extra"));

    String[][] failing = {{base.getPath(), "missing.css"}, {new File(base, "no").getPath(), "css/my style.css"}};
    for (String[] args : failing) {
      try {
        XSLTExtensionIOUtil.copyFile(args[0], args[1], output.getPath(), "extra");
        fail(args[1]);
      } catch (IOException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
      }
    }
    try {
      XSLTExtensionIOUtil.copyFile(base.getPath(), "http://example.com/a.css", output.getPath(), "extra");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().startsWith("Only local resources are supported"));
    }
  }

  /**
   * A path relative to a document is given relative to the folder of the base document.
   */
  @Test
  public void relativeToTheBaseFolder() throws IOException {
    String baseURL = new File(base, "main.xml").toURI().toString();
    String docURL = new File(base, "css/doc.xml").toURI().toString();
    assertEquals("img/a.png", XSLTExtensionIOUtil.getAbsolutePath(baseURL, docURL, "../img/a.png"));
    assertEquals("css/a b.png", XSLTExtensionIOUtil.getAbsolutePath(baseURL, docURL, "a b.png"));
    assertEquals("../outside/logo.png",
        XSLTExtensionIOUtil.getAbsolutePath(baseURL, docURL, "../../outside/logo.png"));
  }

  /**
   * The name is cut at the last space or dot, whichever comes later.
   */
  @Test
  public void substringBeforeLastSpaceOrDot() {
    assertEquals("v1.0", XSLTExtensionIOUtil.getSubstringBeforeLastSpaceOrDot("v1.0 beta"));
    assertEquals("a b", XSLTExtensionIOUtil.getSubstringBeforeLastSpaceOrDot("a b.c"));
    assertEquals("plain", XSLTExtensionIOUtil.getSubstringBeforeLastSpaceOrDot("plain"));
  }
}
