package ro.dalvetec.licensemanager;

/**
 * <p>Thrown when we try to use a license which validity period has expired. The exception specifies the expiration time.</p>
 */
public class LicenseExpiredException extends EncryptionException {
	
	/**
	 * This lets callers tell subscription expiry apart. It is also thrown when the current time is
	 * before the start date.
	 */
	private final boolean isSubscription;

	/**
	 *	<p>Buid an expcetion using a message, message is used when we try to use license after expiration date which indicates also the date when validity period expires.</p>
	 *
	 *	@param message Message.
	 *  @param isSubscription <code>true</code> if is subscription license.
	 */
	public LicenseExpiredException(String message, boolean isSubscription) {
		super(message);
		this.isSubscription = isSubscription;
	}
	
	/**
	 * 
	 * @return <code>true</code> if is subscription license.
	 */
	public boolean isSubscription() {
		return isSubscription;
	}
}
