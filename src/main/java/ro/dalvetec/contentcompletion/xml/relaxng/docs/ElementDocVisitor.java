/*
 * Walks a RELAX NG schema collection from its main document and records the documentation of the
 * named elements it reaches into a DocSink. Construction performs the walk. For each element it
 * also starts an AttributeDocVisitor and, for singly named elements, a ValueDocVisitor, then
 * descends into the element's content to reach nested elements. currentNs tracks the namespace
 * inherited through includes and external references and is restored after each one, so elements
 * with an inherited namespace are keyed under the right URI.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.AnyNameNameClass;
import com.thaiopensource.relaxng.edit.ChoiceNameClass;
import com.thaiopensource.relaxng.edit.DefineComponent;
import com.thaiopensource.relaxng.edit.ElementPattern;
import com.thaiopensource.relaxng.edit.ExternalRefPattern;
import com.thaiopensource.relaxng.edit.IncludeComponent;
import com.thaiopensource.relaxng.edit.NameClass;
import com.thaiopensource.relaxng.edit.NameClassVisitor;
import com.thaiopensource.relaxng.edit.NameNameClass;
import com.thaiopensource.relaxng.edit.NsNameNameClass;
import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.edit.SchemaDocument;

import org.apache.log4j.Logger;

/**
 * Collects the documentation of the elements declared in a schema collection.
 */
public class ElementDocVisitor extends AbstractDocVisitor {
	private static Logger LOG = Logger.getLogger(ElementDocVisitor.class.getName());

	/**
	 * Empty means no namespace, and AbstractDocStore then builds keys without a # part.
	 */
	private String currentNs = "";
	private SchemaCollection schemas;
	private DocSink docSink;
	private SchemaIndex schemaIndex;
    private final boolean useHtml;
	
	/**
	 * Constructor. Visits the main schema of the collection.
	 */
	public ElementDocVisitor(SchemaCollection schemas, DocSink docSink, SchemaIndex schemaIndex, boolean useHtml) {
		this.schemas = schemas;
		this.docSink = docSink;
		this.schemaIndex = schemaIndex;
		this.useHtml = useHtml;
		String mainUri = schemas.getMainUri();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Main URI is " + mainUri);
		}
		// The main URI is the key of the root document in the collection's schema map.
		SchemaDocument rootSchema = schemas.getSchemaDocumentMap().get(mainUri);
		rootSchema.getPattern().accept(this);
	}
	
	public Object visitDefine(DefineComponent d) {
		d.getBody().accept(this);
		return null;
	}

	public Object visitInclude(IncludeComponent d) {
		// The include's own components are visited before the namespace is switched, so they use
		// the namespace in force around the include.
		d.componentsAccept(this);
		boolean namespaceChanged = !NameClass.INHERIT_NS.equals(d.getNs());
		String savedNamespace = currentNs;
		if (namespaceChanged) {
			currentNs = d.getNs();
		}
		// An include whose URI is not in the map is skipped.
		SchemaDocument includedSchema = schemas.getSchemaDocumentMap().get(d.getUri());
		if (includedSchema != null) {
			includedSchema.getPattern().accept(this);
		}
		if (namespaceChanged) {
			currentNs = savedNamespace;
		}
		return null;
	}

	public Object visitElement(final ElementPattern p) {
		if (p.getNameClass() instanceof NameNameClass) {
			final NameNameClass nameClass = (NameNameClass) p.getNameClass();
			final String localName = nameClass.getLocalName();
			String namespaceUri = nameClass.getNamespaceUri();
			// An inherited namespace is replaced by the one set by the enclosing include or
			// external reference.
			if (NameClass.INHERIT_NS.equals(namespaceUri)) {
				namespaceUri = currentNs;
			}
			String s1 = AnnotationDocExtractor.extractDoc(p, useHtml);
			String s2 = AnnotationDocExtractor.extractDoc(nameClass, useHtml);
			// Docs from the pattern and from its name class are joined by a newline and trimmed,
			// so an empty side leaves no stray newline.
			String doc = (s1 + "\n" + s2).trim();
			// Wrapping in html and body lets the store's merge find </body> when the same element
			// is documented more than once.
			if(doc.trim().length() > 0 && useHtml){
				doc = "<html><body>" + doc + "</body></html>";
			}
			docSink.addElementDoc(localName, namespaceUri, doc, useHtml);
			new AttributeDocVisitor(p, currentNs, localName, namespaceUri, schemas, docSink, schemaIndex, useHtml);
			new ValueDocVisitor(p, localName, namespaceUri, null, null, schemas, docSink, schemaIndex, useHtml);
		} else if (p.getNameClass() instanceof ChoiceNameClass) {
			final ChoiceNameClass nameClass = (ChoiceNameClass) p.getNameClass();
			final String elementDoc = AnnotationDocExtractor.extractDoc(p, useHtml);
			// Only plain names inside the choice are recorded; any-name and namespace-name
			// alternatives have no single name to key by, and nested choices are flattened.
			final NameClassVisitor qualified = new NameClassVisitor() {
				public Object visitAnyName(AnyNameNameClass nc) {
					return null;
				}

				public Object visitNsName(NsNameNameClass nc) {
					return null;
				}

				public Object visitChoice(ChoiceNameClass nc) {
					nc.childrenAccept(this);
					return null;
				}

				public Object visitName(NameNameClass nc) {
					String localName = nc.getLocalName();
					String namespaceUri = nc.getNamespaceUri();
					if (NameClass.INHERIT_NS.equals(namespaceUri)) {
						namespaceUri = currentNs;
					}
					String nameDoc = AnnotationDocExtractor.extractDoc(nc, useHtml);
					// The element pattern's doc is shared by every name in the choice, and each
					// name adds its own doc.
					String doc = (elementDoc + "\n" + nameDoc).trim();
					if(doc.trim().length() > 0 && useHtml){
						doc = "<html><body>" + doc + "</body></html>";
					}
					docSink.addElementDoc(localName, namespaceUri, doc, useHtml);
					new AttributeDocVisitor(p, currentNs, localName, namespaceUri, schemas, docSink, schemaIndex, useHtml);
					return null;
				}
			};
			nameClass.childrenAccept(qualified);
		}
		// Descending into the content reaches elements nested inside this one, whatever its name
		// class.
		p.getChild().accept(this);
		return null;
	}

	public Object visitExternalRef(ExternalRefPattern p) {
		// Same namespace save and restore as visitInclude, but an external reference has no
		// components to visit first.
		boolean namespaceChanged = !NameClass.INHERIT_NS.equals(p.getNs());
		String savedNamespace = currentNs;
		if (namespaceChanged) {
			currentNs = p.getNs();
		}
		SchemaDocument includedSchema = schemas.getSchemaDocumentMap().get(p.getUri());
		if (includedSchema != null) {
			includedSchema.getPattern().accept(this);
		}
		if (namespaceChanged) {
			currentNs = savedNamespace;
		}
		return null;
	}
}
