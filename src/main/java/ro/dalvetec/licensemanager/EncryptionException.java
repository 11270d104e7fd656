package ro.dalvetec.licensemanager;

/**
 * License encryption exception.
 */
public class EncryptionException extends Exception {

	/**
	 * Construct an exception with error message.
	 * 
	 * @param message The exception message.
	 */
	public EncryptionException(String message) {
        super(message);
    }

    /**
     * Construct the excpetion using another exception.
     * 
     * @param ex The initial exception
     */
	public EncryptionException(Exception ex) {
		// The cause is kept and its message reused. A null argument throws NullPointerException.
		super(ex.getMessage(), ex);
	}

}
