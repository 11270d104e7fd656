package ro.dalvetec.options;

/**
 * Exception signaling that an object is not a valid persistent object.
 */
public class InvalidPersistentObjException extends Exception{

	/**
	 * Constructor.
	 * @param message The exception message.
	 */
	public InvalidPersistentObjException(String message) {
		// A checked exception, so callers must catch or declare it, unlike
		// InvalidPersistentObjRuntimeException.
		super(message);
	}
}
