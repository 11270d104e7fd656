package ro.dalvetec.licensemanager;

/**
 * Exception showed for a license with a wrong version.
 */
public class WrongLicenseVersionException extends EncryptionException {
  /**
   * Correct version number
   */
  private String correctVersion;
  
  /**
   * The version number in the license
   */
  private String inputLicenseVersion;

  /**
   * Constructor.
   * @param correctVersion The correct version information
   * @param inputLicenseVersion The version in the key
   */
  public WrongLicenseVersionException(String correctVersion,
      String inputLicenseVersion) {
    // The message is the version found in the key, not the required one.
    super(inputLicenseVersion);

    this.correctVersion = correctVersion;
    this.inputLicenseVersion = inputLicenseVersion;
  }

  /**
   * @return the correctVersion
   */
  public String getCorrectVersion() {
    return correctVersion;
  }

  /**
   * @return the inputLicenseVersion
   */
  public String getInputLicenseVersion() {
    return inputLicenseVersion;
  }
}
