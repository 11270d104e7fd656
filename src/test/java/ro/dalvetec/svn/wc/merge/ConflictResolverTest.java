package ro.dalvetec.svn.wc.merge;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.svn.util.SvnUtil;

/**
 * The command line the resolver starts the external diff application with.
 */
public class ConflictResolverTest {
  /**
   * Holds the application.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * An application path with spaces stays one argument; the file parameters are replaced where
   * written; without parameters the files follow in the suffix's order.
   *
   * @throws Exception When the application cannot be made.
   */
  @Test
  public void buildCommand() throws Exception {
    File app = new File(folder.newFolder("My Tools"), "diff tool");
    app.createNewFile();
    File local = new File("l");
    File base = new File("b");
    File incoming = new File("i");
    String l = local.getAbsolutePath();
    String b = base.getAbsolutePath();
    String i = incoming.getAbsolutePath();
    assertEquals(Arrays.asList(app.getPath(), l, b, i),
        ConflictResolver.buildCommand(app.getPath() + SvnUtil.getDiffArgumentsSuffix(), local, base, incoming));
    assertEquals(Arrays.asList("kdiff3", b, l, i, "-o", l),
        ConflictResolver.buildCommand(" kdiff3 ${base} ${local} ${incoming} -o ${local}", local, base, incoming));
    assertEquals(Arrays.asList("meld", "--auto", l, b, i),
        ConflictResolver.buildCommand("meld --auto", local, base, incoming));
  }
}
