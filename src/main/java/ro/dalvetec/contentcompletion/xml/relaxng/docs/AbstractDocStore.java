/*
 * Collects documentation strings for RELAX NG elements, attributes and values, plus attribute
 * default values, in maps keyed by composed strings, and answers lookups by the same keys. load
 * resolves a schema path and parses it with the InputFormat a subclass supplies. It then hands the
 * collection to an ElementDocVisitor, which calls back into the add methods with this store as its
 * sink. Keys are built as name, then "#" plus namespace when non-empty, "@" plus attribute, and
 * "%" plus value, so the add and get methods must compose keys identically. Once stopped is set,
 * every add method throws IllegalStateException.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.input.InputFormat;
import com.thaiopensource.xml.sax.ErrorHandlerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.xml.parser.EntityResolverFactory;
import ro.dalvetec.xml.resolver.UriResolverHolder;

/**
 * Documentation utils.
 */
public abstract class AbstractDocStore implements DocSink {

	private static Logger LOG = Logger.getLogger(AbstractDocStore.class.getName());

	/**
	 * Element docs keyed as elementName, or elementName#namespace when a namespace is given; for
	 * example "para#urn:x" is para in urn:x.
	 */
	HashMap elementDocs = new HashMap();
	/**
	 * Attribute docs keyed as elementKey@attributeName, with #attributeNs appended when that
	 * namespace is non-empty; for example "para#urn:x@role".
	 */
	HashMap attributeDocs = new HashMap();
	/**
	 * Default values under the same keys as attributeDocs; getAttributes finds an element's
	 * entries by scanning these keys for a prefix.
	 */
	HashMap<String, String> attributeDefaults = new HashMap<String, String>();
	HashMap valueDocs = new HashMap();
	/**
	 * Polled by isUpdateFinished; a null or dead thread counts as finished.
	 */
	Thread updateThread = null;
	/**
	 * When true, the add methods reject further input with IllegalStateException.
	 */
	boolean stopped = false;
    /**
     * Passed to the visitor, which also passes it as the merge flag, so repeated docs are
     * HTML-merged only in HTML mode.
     */
    private final boolean useHtml;
	
    public AbstractDocStore(){
        this(false);
    }
    
    public AbstractDocStore(boolean useHtml){
        this.useHtml = useHtml;
    }
    
	/**
	 * A null or empty doc is ignored. A first doc is stored and an identical repeat is skipped. A
	 * different doc is merged into the existing HTML body when merge is true, otherwise appended
	 * after a newline; "A" then "B" gives "A\nB".
	 */
	public void addElementDoc(String elementName, String namespaceUri, String doc, boolean merge) {
		if (stopped) {
			throw new IllegalStateException("Update is stopped!");
		}
		if (doc == null || "".equals(doc)) {
			return;
		}
		
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			key += "#" + namespaceUri;
		}
		Object existingDoc = elementDocs.get(key);
		if (existingDoc == null) {
			elementDocs.put(key, doc);
		} else if (!doc.equals(existingDoc)) {
			if(merge){
				doc = mergeHtml(existingDoc.toString(), doc);
				elementDocs.put(key, doc);
			} else {
				elementDocs.put(key, existingDoc.toString() + "\n" + doc);
			}
		}
	}

	/**
	 * Merges two html documents
	 * 
	 * @param html1 - first html.
	 * @param html2 - second html.
	 * 
	 * @return merged html.
	 */
	private String mergeHtml(String html1, String html2) {
		
		String html = html1;
		
		// Takes the body content of html2; if html2 lacks either the html or the body tag pair,
		// this yields an empty string and html1 is returned unchanged.
		String html2Body = TagContent.extractTagContent(TagContent.extractTagContent(html2, "html"), "body");
		int index = html1.indexOf("</body>");
		if(index != -1 && html2Body.trim().length() > 0){
			// Inserts a br and html2's body just before html1's first </body>;
			// "<html><body>A</body></html>" plus body B gives "<html><body>A<br/>B</body></html>".
			html = html.substring(0, index) + "<br/>" + html2Body + html.substring(index);
		}

		return html;
	}

	public void addAttributeDoc(String elementName, String namespaceUri, String attributeName, String attributeNs, String doc, boolean merge) {
		if (stopped) {
			throw new IllegalStateException("Update is stopped!");
		}
		if (doc == null || "".equals(doc)) {
			return;
		}
		
		String elementKey = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			elementKey += ("#" + namespaceUri);
		}
		
		String key = elementKey + "@" + attributeName;
		if (attributeNs != null && !"".equals(attributeNs)) {
			key += ("#" + attributeNs);
		}
		Object existingDoc = attributeDocs.get(key);
		if (existingDoc == null) {
			attributeDocs.put(key, doc);
		} else if (!doc.equals(existingDoc)) {
			if(merge){
				doc = mergeHtml(existingDoc.toString(), doc);
				attributeDocs.put(key, doc);
			} else {
				attributeDocs.put(key, existingDoc.toString() + "\n" + doc);
			}
		}
	}

	/**
	 * A null value is ignored but an empty string is stored; a later default for the same key
	 * replaces the earlier one.
	 */
	public void addAttributeDefault(String elementName, String namespaceUri, String attributeName, String attributeNs, String value) {
		if (stopped) {
			throw new IllegalStateException("Update is stopped!");
		}
		if (value == null) {
			return;
		}
		String elementKey = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			elementKey += ("#" +namespaceUri);
		}
		String key = elementKey + "@" + attributeName;
		if(attributeNs != null && !"".equals(attributeNs)){
			key += ("#" + attributeNs);
		}
		attributeDefaults.put(key, value);
	}

	/**
	 * A null attributeName means the value belongs to element content, so the @ part is left out;
	 * the value is appended after % even when null, which gives "%null".
	 */
	public void addValueDoc(String elementName, String namespaceUri, String attributeName, String attributeNs, String value, String doc, boolean merge) {
		if (stopped) {
			throw new IllegalStateException("Update is stopped!");
		}
		if (doc == null || "".equals(doc)) {
			return;
		}
		
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			key += ("#" + namespaceUri);
		}
		if (attributeName != null) {
			key += "@" + attributeName;
			if (attributeNs != null && !"".equals(attributeNs)) {
				key +=  ("#" + attributeNs);
			}
		}
		key += ("%" + value);
		
		Object existingDoc = valueDocs.get(key);
		if (existingDoc == null) {
			valueDocs.put(key, doc);
		} else if (!doc.equals(existingDoc)) {
			if(merge){
				doc = mergeHtml(existingDoc.toString(), doc);
				valueDocs.put(key, doc);
			} else {
				valueDocs.put(key, existingDoc.toString() + "\n" + doc);
			}
		}
	}

	/**
	 * Returns the field itself, so callers see later additions and any change they make affects
	 * the store.
	 */
	public HashMap getElementDocs() {
		return elementDocs;
	}
	
	public HashMap getAttributeDocs() {
		return attributeDocs;
	}

	public HashMap getValueDocs() {
		return valueDocs;
	}

	/**
	 * Rebuilds the key exactly as addElementDoc does; returns null when nothing was recorded for
	 * it.
	 */
	public String getElementDoc(String elementName, String namespaceUri) {
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			key += ("#" + namespaceUri);
		}
		return (String) elementDocs.get(key);
	}

	public String getAttributeDoc(String elementName, String namespaceUri, String attributeName, String attributeNs) {
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			key += ("#" + namespaceUri);
		}
		key += ("@" + attributeName);
		if (attributeNs != null && !"".equals(attributeNs)){
			key += ("#" + attributeNs);
		}
		return (String) attributeDocs.get(key);
	}
	
	public String getAttributeDefault(String elementName, String namespaceUri, String attributeName, String attributeNs) {
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)){
			key += ("#" + namespaceUri);
		}
		key += ("@" + attributeName);
		if (attributeNs != null && !"".equals(attributeNs)) {
			key += ("#" + attributeNs);
		}
		return attributeDefaults.get(key);
	}

	/**
	 * Gets the attributes of an element that have default values.
	 * 
	 * @param elementName Name of the element.
	 * @param namespaceUri Element namespace.
	 * @return A list of attributes with their default values, or <code>null</code> if there are none.
	 */
	public List<CIAttribute> getAttributes(String elementName, String namespaceUri) {
		// Stays null until the first match, so callers get null rather than an empty list when the
		// element has no defaults.
		List<CIAttribute> atts = null;
		String baseKey = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)) {
			baseKey += "#" + namespaceUri;
		}
		// The trailing @ keeps "para" from also matching keys of an element such as "paragraph".
		baseKey += "@";
		Set keys = attributeDefaults.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (key.startsWith(baseKey)) {
				String attributeRawName = key.substring(baseKey.length());
				String attNamespace = null;
				String localName = attributeRawName;
				
				// Splits off an attribute namespace; with baseKey "para@", the key
				// "para@role#urn:y" gives local name role in namespace urn:y.
				int nsi = attributeRawName.indexOf('#');
				if(nsi != -1){
					attNamespace = attributeRawName.substring(nsi + 1);
					localName = attributeRawName.substring(0, nsi);
				}
				CIAttribute att = new CIAttribute(attNamespace, localName, false, false, attributeDefaults.get(key), null);
				if (atts == null) {
					atts = new ArrayList<CIAttribute>();
				}
				atts.add(att);
			}
		}
		return atts;
	}

	public String getValueDoc(String elementName, String namespaceUri, String attributeName, String attributeNs, String value) {
		String key = elementName;
		if (namespaceUri != null && !"".equals(namespaceUri)){
			key += "#" + namespaceUri;
		}
		if (attributeName != null){
			key += "@" + attributeName;
			if (attributeNs != null && !"".equals(attributeNs)){
			  key += "#" + attributeNs;
			}
		}
		key += "%" + value;
		return (String) valueDocs.get(key);
	}

	/**
	 * Loads the documentation from a RELAX NG schema.
	 *
	 * @param path The path of the schema.
	 */
	public void load(String path) {
		// Subclasses choose the schema syntax through createInputFormat.
		InputFormat inf = createInputFormat();
		try {
			// A path the URI resolver maps to a local location is loaded from there; otherwise the
			// given path is used.
			String localPath = UriResolverHolder.getInstance().resolve(null, path);
			if (localPath != null) {
				path = localPath;
			}
			final SchemaCollection schemas = inf.load(path, new String[0], null,
					new ErrorHandlerImpl(), EntityResolverFactory.createEntityResolver());
			final SchemaIndex schemaIndex = new SchemaIndex(schemas);
			// Element docs from an earlier load are cleared before the visitor refills them.
			elementDocs.clear();
			// The visitor's constructor performs the whole walk, so creating it is enough.
			new ElementDocVisitor(schemas, this, schemaIndex, useHtml);
		} catch (Exception e) {
			// A failure while resolving, parsing or visiting is logged as a warning, and the store
			// keeps whatever was added before it.
			LOG.warn(e, e);
		}
	}

	/**
	 * Creates input format instance.
	 *
	 * @return Returns input format instance.
	 */
	protected abstract InputFormat createInputFormat();

	/**
	 * Waits up to 500 ms for a running update thread; returns false if interrupted or if the
	 * thread is still alive after the wait.
	 */
	public boolean isUpdateFinished() {
		if (updateThread == null || !updateThread.isAlive()){
			return true;
		}
		try {
			updateThread.join(500);
		} catch (InterruptedException e) {
			return false;
		}
		return !updateThread.isAlive();
	}
}
