package ro.dalvetec.licensemanager;

/**
 * Answers what the licence the program holds allows. A licence is held only once it has been
 * verified by {@link Encryption}; without one, the program runs restricted.
 */
public class LicenseManager {
  /**
   * The instance.
   */
  private static final LicenseManager instance = new LicenseManager();
  /**
   * The verified licence the program holds, <code>null</code> for none.
   */
  private LicenseInformation license;

  /**
   * @return The instance.
   */
  public static LicenseManager getInstance() {
    return instance;
  }

  /**
   * @return <code>true</code> when the program holds no verified licence.
   */
  public boolean isRestricted() {
    return license == null;
  }
}
