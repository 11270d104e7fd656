package ro.dalvetec.licensemanager;

/**
 * Answers what the licence the program holds allows. The program loads no licence (every key
 * is refused by {@link Encryption}), so it always runs restricted.
 */
public class LicenseManager {
  /**
   * The instance.
   */
  private static final LicenseManager instance = new LicenseManager();

  /**
   * @return The instance.
   */
  public static LicenseManager getInstance() {
    return instance;
  }

  /**
   * @return <code>true</code>: the program holds no verified licence.
   */
  public boolean isRestricted() {
    return true;
  }
}
