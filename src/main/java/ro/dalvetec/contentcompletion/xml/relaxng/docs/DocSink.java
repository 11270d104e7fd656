package ro.dalvetec.contentcompletion.xml.relaxng.docs;

/**
 * Receives the documentation collected from a schema. When <code>merge</code> is set, a
 * documentation given again for the same key is merged as HTML into the one already there.
 */
public interface DocSink {

	/**
	 * Adds the documentation of an element.
	 */
	void addElementDoc(String elementName, String namespaceUri, String doc, boolean merge);

	/**
	 * Adds the documentation of an attribute of an element.
	 */
	void addAttributeDoc(String elementName, String namespaceUri, String attributeName, String attributeNs, String doc, boolean merge);

	/**
	 * Adds the default value of an attribute of an element.
	 */
	void addAttributeDefault(String elementName, String namespaceUri, String attributeName, String attributeNs, String value);

	/**
	 * Adds the documentation of a value of an attribute, or of the element content when
	 * <code>attributeName</code> is <code>null</code>.
	 */
	void addValueDoc(String elementName, String namespaceUri, String attributeName, String attributeNs, String value, String doc, boolean merge);
}
