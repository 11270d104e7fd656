package ro.dalvetec.licensemanager;

/**
 * Sync Encryption constants.
 */
public interface EncryptionConstants {
	/**
	 * Milis in a day.
	 */
	public static final long MILIS_OF_A_DAY = 24 * 3600 * 1000;
}
