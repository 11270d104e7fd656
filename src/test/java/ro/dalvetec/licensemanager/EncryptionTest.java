package ro.dalvetec.licensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import ro.dalvetec.exml.license.LicenseLoader;
import ro.dalvetec.licensemanager.LicenseInformation.LicenseKind;

/**
 * Reading and checking of licence keys.
 */
public class EncryptionTest {

  /**
   * @param licenseText The key.
   * @return The message of the refusal.
   */
  private static String refusal(String licenseText) {
    try {
      new Encryption(new WebHelpProductDescriptor()).verifyLicense(licenseText, "15",
          new String[] {"Scripting"});
    } catch (LicenseMalformedException | LicenseExpiredException | WrongLicenseVersionException e) {
      return e.getMessage();
    }
    fail("Accepted: " + licenseText);
    return null;
  }

  /**
   * A well-formed key is checked against the public key and refused; a signature that is not
   * even a DSA signature is refused too.
   */
  @Test
  public void signatureCheckRefuses() {
    assertEquals("Invalid license key.", refusal(WebhelpLicenseCheckerTest.KEY));
    String notDsa = WebhelpLicenseCheckerTest.KEY.replace("MAYCAQECAQE=", "AAAA");
    assertTrue(refusal(notDsa).startsWith("Signature problem:"));
  }

  /**
   * A key that lacks a field or holds an unreadable value names what is wrong.
   */
  @Test
  public void malformedKeysNameTheFault() {
    String key = WebhelpLicenseCheckerTest.KEY;
    String[][] faults = {
        {null, "License cannot be void."},
        {key.replace("Registration_Name=Jane Doe", "Registration_Name=  "),
          "Registration name cannot be void"},
        {key.replace("Date=01-15-2026\n", ""), "Start date cannot be void"},
        {key.replace("Date=01-15-2026", "Date=2026.01.15"), "Unparsable date: 2026.01.15"},
        {key.replace("Number_of_Licenses=1", "Number_of_Licenses=one"),
          "Unparsable number of licenses: one"},
        {key.replace("Maintenance=365\n", ""),
          "No Trial, Subscription, NFR or Maintenance period specified"},
        {key.replace("Maintenance=365", "Trial=x"), "Unparsable trial duration: x"},
        {key.replace("Component=Scripting", "Component= , "), "Components cannot be null"},
        {key.replace("Category=Enterprise\n", ""), "License category cannot be void"},
        {key.replace("SGN=MAYCAQECAQE=\n", ""), "The signature is not specified."}};
    for (String[] fault : faults) {
      assertEquals(fault[1], refusal(fault[0]));
    }
  }

  /**
   * The period fields give the kind of the licence and its expiry.
   */
  @Test
  public void periodGivesKindAndExpiry() throws Exception {
    Object[][] periods = {
        {"Duration=-", LicenseKind.PERMANENT, 0},
        {"Duration=30", LicenseKind.TRIAL, 30},
        {"Trial=15\nMaintenance=365", LicenseKind.TRIAL, 15},
        {"EvaluationOnly=true\nTrial=15", LicenseKind.EVALUATION, 366},
        {"Subscription=183", LicenseKind.SUBSCRIPTION, 183},
        {"Not-For-Resale=1", LicenseKind.NOT_FOR_RESALE, 366},
        {"Maintenance=365", LicenseKind.PERMANENT, 0}};
    for (Object[] period : periods) {
      LicenseInformation info = Encryption.getLicenseInformation(
          WebhelpLicenseCheckerTest.KEY.replace("Maintenance=365", (String) period[0]));
      assertEquals((String) period[0], period[1], info.licenseKind);
      long days = (info.getExpireDate().getTime() - info.getStartDate().getTime())
          / EncryptionConstants.MILIS_OF_A_DAY;
      assertEquals((String) period[0], ((Integer) period[2]).longValue(), days);
    }
  }

  /**
   * A key pasted on one line, with the old field names, reads as the key it was.
   */
  @Test
  public void loaderRestoresAKeyPastedOnOneLine() throws Exception {
    String oneLine = WebhelpLicenseCheckerTest.KEY.replace("\n", " ")
        .replace("Registration_Name", "Registration Name")
        .replace("Number_of_Licenses", "Number of Licenses");
    String loaded = LicenseLoader.loadLicense(new ByteArrayInputStream(oneLine.getBytes("UTF-8")));
    assertEquals(Encryption.getLicenseInformation(WebhelpLicenseCheckerTest.KEY),
        Encryption.getLicenseInformation(loaded));
  }
}
