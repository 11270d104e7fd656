/*
 * Walks the content of one element pattern and, for each attribute with a single fixed name, sends
 * its documentation, default value and value documentation to the DocSink. The constructor runs
 * the whole walk, so creating an instance does all the work. Unlike the base visitor, it follows
 * references through the SchemaIndex and external references through the schema collection. Value
 * documentation goes to a ValueDocVisitor made for each attribute.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.AttributePattern;
import com.thaiopensource.relaxng.edit.ExternalRefPattern;
import com.thaiopensource.relaxng.edit.NameClass;
import com.thaiopensource.relaxng.edit.NameClassedPattern;
import com.thaiopensource.relaxng.edit.NameNameClass;
import com.thaiopensource.relaxng.edit.Pattern;
import com.thaiopensource.relaxng.edit.RefPattern;
import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.edit.SchemaDocument;

import java.util.List;

/**
 * Collects the documentation, the default values and the value documentation of the
 * attributes of an element.
 */
public class AttributeDocVisitor extends AbstractDocVisitor {
	/**
	 * The namespace given to attribute names that inherit theirs.
	 */
	private String currentNs;
	private String elementName;
	private String namespaceUri;
	private SchemaCollection schemas;
	private DocSink docSink;
	private SchemaIndex schemaIndex;
	private final boolean useHtml;

	/**
	 * Constructor. Visits the content of the given element pattern.
	 *
	 * @param currentNs The namespace in scope, for attribute names that inherit it.
	 */
	public AttributeDocVisitor(NameClassedPattern pattern, String currentNs, String elementName, String namespaceUri, SchemaCollection schemas, DocSink docSink, SchemaIndex schemaIndex, boolean useHtml) {
		this.currentNs = currentNs;
		this.elementName = elementName;
		this.namespaceUri = namespaceUri;
		this.schemas = schemas;
		this.docSink = docSink;
		this.schemaIndex = schemaIndex;
		this.useHtml = useHtml;
		// The walk starts at the child, because the base visitor returns at once on a name-classed
		// pattern such as the element itself.
		pattern.getChild().accept(this);
	}

	public Object visitAttribute(AttributePattern p) {
		// An attribute with any other name class is skipped, with nothing sent to the sink.
		if (p.getNameClass() instanceof NameNameClass) {
			NameNameClass nameClass = (NameNameClass) p.getNameClass();
			String attributeName = nameClass.getLocalName();
			String attributeNs = nameClass.getNamespaceUri();
			if (NameClass.INHERIT_NS.equals(attributeNs)) {
				attributeNs = currentNs;
			}
			// Pattern annotations come before name annotations, as for elements.
			String doc = (AnnotationDocExtractor.extractDoc(p, useHtml) + "\n" + AnnotationDocExtractor.extractDoc(nameClass, useHtml)).trim();
			// An empty doc is sent as is, without the HTML wrapper.
			if (doc.length() > 0 && useHtml) {
				doc = "<html><body>" + doc + "</body></html>";
			}
			docSink.addAttributeDoc(elementName, namespaceUri, attributeName, attributeNs, doc, useHtml);
			docSink.addAttributeDefault(elementName, namespaceUri, attributeName, attributeNs, AnnotationDocExtractor.getDefaultValue(p));
			new ValueDocVisitor(p, elementName, namespaceUri, attributeName, attributeNs, schemas, docSink, schemaIndex, useHtml);
		}
		return null;
	}

	public Object visitRef(RefPattern p) {
		// A name with several bodies, such as combined or overridden definitions, has each of them
		// visited.
		List<Pattern> patterns = schemaIndex.getDefinitions(p);
		if (patterns != null) {
			for (Pattern pattern : patterns) {
				pattern.accept(this);
			}
		}
		return null;
	}

	public Object visitExternalRef(ExternalRefPattern p) {
		SchemaDocument referencedSchema = schemas.getSchemaDocumentMap().get(p.getUri());
		// A URI missing from the collection is skipped.
		if (referencedSchema != null) {
			referencedSchema.getPattern().accept(this);
		}
		return null;
	}
}
