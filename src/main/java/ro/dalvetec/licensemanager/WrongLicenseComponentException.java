package ro.dalvetec.licensemanager;

/**
 * Exception showed for a license with a wrong component.
 */
public class WrongLicenseComponentException extends LicenseMalformedException {

  /**
   * Constructor.
   * @param message The message.
   */
  public WrongLicenseComponentException(String message) {
    // Subclass of LicenseMalformedException, so catching that type also catches this one.
    super(message);
  }
}
