/*
 * Walks the content of an element or attribute pattern and records the documentation of each
 * literal value it reaches into a DocSink, keyed by element, optional attribute and value.
 * Construction performs the walk, starting from the pattern's child. References are followed
 * through SchemaIndex definitions, and includes and external references through the collection's
 * map. List patterns are entered, while parent references are not followed.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.ExternalRefPattern;
import com.thaiopensource.relaxng.edit.IncludeComponent;
import com.thaiopensource.relaxng.edit.ListPattern;
import com.thaiopensource.relaxng.edit.NameClassedPattern;
import com.thaiopensource.relaxng.edit.ParentRefPattern;
import com.thaiopensource.relaxng.edit.Pattern;
import com.thaiopensource.relaxng.edit.RefPattern;
import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.edit.SchemaDocument;
import com.thaiopensource.relaxng.edit.ValuePattern;

import java.util.Iterator;
import java.util.List;

/**
 * Collects the documentation of the values allowed by a pattern.
 */
public class ValueDocVisitor extends AbstractDocVisitor {
	private SchemaCollection schemas;
	private DocSink docSink;
	private String elementName;
	private String namespaceUri;
	/**
	 * Null for values of element content, which the store then keys without an @ part.
	 */
	private String attributeName;
	private String attributeNs;
	private SchemaIndex schemaIndex;
    private final boolean useHtml;

	/**
	 * Constructor. Visits the child of the given pattern.
	 */
	public ValueDocVisitor(NameClassedPattern pattern,  String elementName, String namespaceUri, String attributeName, String attributeNs, SchemaCollection schemas, DocSink docSink, SchemaIndex schemaIndex, boolean useHtml) {
		this.schemas = schemas;
		this.docSink = docSink;
		this.schemaIndex = schemaIndex;
		this.elementName = elementName;
		this.namespaceUri = namespaceUri;
		this.attributeName = attributeName;
		this.attributeNs = attributeNs;
		this.useHtml = useHtml;
		pattern.getChild().accept(this);
	}

	public Object visitInclude(IncludeComponent d) {
		d.componentsAccept(this);
		// The included document is looked up by its resolved URI, the key of the schema map.
		SchemaDocument includedSchema = schemas.getSchemaDocumentMap().get(d.getUri());
		if (includedSchema != null) {
		  includedSchema.getPattern().accept(this);
		}
		return null;
	}

	public Object visitExternalRef(ExternalRefPattern p) {
		SchemaDocument includedSchema = schemas.getSchemaDocumentMap().get(p.getUri());
		if (includedSchema != null) {
			includedSchema.getPattern().accept(this);
		}
		return null;
	}

	public Object visitRef(RefPattern p) {
		// Each definition the index returns for the reference is visited; null means none are
		// known.
		List patterns = schemaIndex.getDefinitions(p);
		if (patterns != null) {
			Iterator iterator = patterns.iterator();
			while (iterator.hasNext()) {
				((Pattern) iterator.next()).accept(this);
			}
		}
		return null;
	}

	public Object visitParentRef(ParentRefPattern p) {
		return null;
	}

	public Object visitValue(ValuePattern p) {
		String value = p.getValue();
		String s = AnnotationDocExtractor.extractDoc(p, useHtml);
		// Non-empty docs are wrapped in html and body so the store can merge repeats at </body>;
		// empty ones stay empty, and the store drops them.
		if(s.trim().length() > 0 && useHtml){
			s = "<html><body>" + s + "</body></html>";
		}
		docSink.addValueDoc(elementName, namespaceUri, attributeName, attributeNs, p.getValue(), s, useHtml);
		return null;
	}

	public Object visitList(ListPattern p) {
		// Values inside a list pattern are documented the same way as direct values.
		p.getChild().accept(this);
		return null;
	}
}
