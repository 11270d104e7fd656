package ro.dalvetec.licensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence checker program refuses to run without a valid licence.
 */
public class WebhelpLicenseCheckerTest {

  /**
   * Holds the licence file.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A well-formed key whose signature does not verify.
   */
  static final String KEY = "Registration_Name=Jane Doe\nCompany=Example\nCategory=Enterprise\n"
      + "Component=Scripting\nVersion=15\nNumber_of_Licenses=1\nDate=01-15-2026\n"
      + "Maintenance=365\nSGN=MAYCAQECAQE=\n";

  /**
   * Runs the checker in its own Java process.
   * 
   * @param expectedExit The exit code expected.
   * @param args The arguments.
   * @return What it printed.
   */
  private static String check(int expectedExit, String... args) throws Exception {
    String[] command = new String[4 + args.length];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = WebhelpLicenseChecker.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    assertEquals(output, expectedExit, (byte) process.exitValue());
    return output;
  }

  /**
   * No folder gives -1, no licence file -2, a key that does not verify -3 with its reason.
   */
  @Test
  public void refusesWithoutValidLicence() throws Exception {
    assertTrue(check(-1).contains("No parameter found"));
    assertTrue(check(-2, folder.getRoot().getPath()).contains("license file not found"));
    Files.write(new File(folder.getRoot(), "licensekey.txt").toPath(), KEY.getBytes("UTF-8"));
    String output = check(-3, folder.getRoot().getPath());
    assertTrue(output, output.contains("Invalid license: Invalid license key."));
    assertTrue(output, output.contains("Valid license key not found."));
  }
}
