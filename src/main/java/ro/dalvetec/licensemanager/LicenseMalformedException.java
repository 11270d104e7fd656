package ro.dalvetec.licensemanager;

/**
 * Exception showed for malformed license.
 */
public class LicenseMalformedException extends EncryptionException {

  /**
   * Constructor.
   * @param message The message.
   */
  public LicenseMalformedException(String message) {
    // Messages name the faulty property, such as "Version cannot be void".
    super(message);
  }
}
