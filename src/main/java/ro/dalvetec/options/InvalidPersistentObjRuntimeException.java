package ro.dalvetec.options;

/**
 * Runtime exception signaling that the argument of
 *  <code>SerializableList</code> or <code>SerializableLinkedHashMap</code> methods was not serializable.
 */
public class InvalidPersistentObjRuntimeException extends RuntimeException{

	/**
	 * Constructor.
	 * @param message The exception message.
	 */
	public InvalidPersistentObjRuntimeException(String message) {
		// Unchecked, so the overridden add, addAll, put and putAll methods can throw it without
		// changing their inherited signatures.
		super(message);
	}
}
