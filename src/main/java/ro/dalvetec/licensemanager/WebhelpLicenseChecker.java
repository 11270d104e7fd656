/*
 * Checks a Webhelp license key from the command line. main prints the build number when one is
 * known, then reads licensekey.txt from the directory given as the first argument. It hands the
 * text to checkScriptingLicense, which verifies it with Encryption against the current major
 * version and the "Scripting" component. Each failure ends the process with its own exit code: -1
 * with no argument, -2 when the file is missing, -3 when no valid key is found. On success the
 * licensee, start date and version are printed and main returns normally. LicenseDialogStub is an
 * inert LicenseInputDialogInterface that only holds a settable text.
 */
package ro.dalvetec.licensemanager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.VersionSingleton;
import ro.dalvetec.exml.license.LicenseInputDialogInterface;
import ro.dalvetec.exml.license.LicenseLoader;
import ro.dalvetec.exml.license.LicenseServerInformation;
import ro.dalvetec.util.Resource;

/**
 * Stand-alone application that checks if the Oxygen Scripting license 
 * is valid and prints the license key details.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class WebhelpLicenseChecker {

  private static final String SCRIPTING_LICENSE_FILENAME = "licensekey.txt";

  public static void main(String[] args) {
    String buildNumber = Resource.getBuildNumber();
    // Build info is printed only when Resource reports a non-empty build number; otherwise nothing
    // is shown before the check.
    if (buildNumber != null && buildNumber.length() > 0) {
      String buildInfo = "\nOxygen Webhelp version 15.2, build number "
          + buildNumber
          + "\n";

      System.out.println(buildInfo);
    }

    if (args.length > 0) {
      // Only args[0] is read, and it names the directory holding the key, not the file itself; any
      // further arguments are ignored.
      File customLicenseFile = new File(args[0], SCRIPTING_LICENSE_FILENAME);
      String licenseText = null;
      try {
        // Canonicalizing resolves relative paths and "." or ".." parts, so the messages show an
        // absolute path; it can throw IOException, handled below.
        customLicenseFile = customLicenseFile.getCanonicalFile();
        if(!customLicenseFile.exists()) {
          // Oxygen Scripting license file was not found in the specified location
          System.out.println("\nOxygen Scripting license file not found in the specified location:\n"
              + customLicenseFile);
          
          System.exit(-2);
        }
        BufferedInputStream bufInput = new BufferedInputStream(
            new FileInputStream(customLicenseFile));
        licenseText = LicenseLoader.loadLicense(bufInput);
        
      } catch (IOException e) {
        // After a read error licenseText stays null, so the check below fails and the process
        // still exits with -3.
        System.out.println("Could not read Oxygen Webhelp license file: " 
            + customLicenseFile + "\n" + e.getMessage());
      }
      
      if (!WebhelpLicenseChecker.checkScriptingLicense(licenseText)) {
        System.out.println("\nValid license key not found. You need a valid Oxygen Scripting license key\n"
            + "for running the Oxygen Webhelp transformation.\n\n"
            + "Please place your Oxygen Scripting license key in a file called " + SCRIPTING_LICENSE_FILENAME + "\n"
            + "in the directory of the Webhelp plugin (the com.valtevik.webhelp directory)\n"
            + "and set the path of this directory as parameter of the Webhelp command.\n\n"
            + "If you don't have an Oxygen Scripting license key or you need more details\n"
            + "about the Oxygen Scripting license please contact sales@vendor.example.\n\n");
        
        System.exit(-3);
      }
    } else {
      // No params found
      System.out.println("\nNo parameter found. You need to set the path of the directory with\n" 
          + "the Oxygen Scripting license key as the first parameter of the command.");
      
      System.exit(-1);
    }
  }

  /**
   * Verify if a valid Oxygen Scripting license is found.
   * 
   * @param licenseText The license text, it may be <code>null</code> or empty.
   * @return <code>true</code> if the license is valid.
   */
  private static boolean checkScriptingLicense(String licenseText) {
    boolean validLicense = false;
    // Null or blank text skips verification and prints nothing here, leaving main to print the
    // general message and exit.
    if(licenseText != null && !licenseText.trim().isEmpty()) {
      try {
        // Verify the license version and that it was created for the Scripting component
        Encryption encr = new Encryption(new WebHelpProductDescriptor());
        // verifyLicense reports every problem by throwing, so reaching the next line means the key
        // matched the major version and the "Scripting" component.
        encr.verifyLicense(licenseText, VersionSingleton.getInstance().getMajorVersion(), 
            new String[] {"Scripting"});
        LicenseInformation licInf = encr.getLicenseInformations();
        
        System.out.println("Oxygen Webhelp license valid, licensed to: " + licInf.getName()
            + ", start date: " 
            + ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM))
                .format(licInf.getStartDate()) 
            + ", license version: " + licInf.getVersion());
        validLicense = true;
      } catch (Exception ex) {
        StringBuilder builder = new StringBuilder();
        // For a version mismatch ex.getMessage() is the version found in the key, because
        // WrongLicenseVersionException passes inputLicenseVersion to its superclass.
        if(ex instanceof WrongLicenseVersionException){
          builder.append("Wrong version number in the license key: ").append(ex.getMessage())
            .append(", required version number: ")
            .append(VersionSingleton.getInstance().getMajorVersion());
        } else {
          builder.append("Invalid license: ").append(ex.getMessage());
        }
        builder
          .append("\n\nPlease contact sales@vendor.example for more details.");
        System.out.println(builder);
      }
    } 
    return validLicense;
  }
  
  /**
   * Stores whatever text is given to setLicenseText, offers no license server information and
   * declines every askForLicense request by returning false.
   */
  static class LicenseDialogStub implements LicenseInputDialogInterface {
    private String licenseText = null;

    /**
     * @param licenseText the licenseText to set
     */
    public void setLicenseText(String licenseText) {
      this.licenseText = licenseText;
    }

    /*
     * (non-Javadoc)
     * @see ro.dalvetec.exml.license.LicenseInputDialogInterface#getLicenseText()
     */
    public String getLicenseText() {
      return licenseText;
    }

    /*
     * (non-Javadoc)
     * @see ro.dalvetec.exml.license.LicenseInputDialogInterface#getLicenseServerInformation()
     */
    public LicenseServerInformation getLicenseServerInformation() {
      return null;
    }

    /*
     * (non-Javadoc)
     * @see ro.dalvetec.exml.license.LicenseInputDialogInterface#askForLicense(ro.dalvetec.exml.license.LicenseServerInformation)
     */
    public boolean askForLicense(LicenseServerInformation licenseServerInformation) {
      return false;
    }
  }
}
