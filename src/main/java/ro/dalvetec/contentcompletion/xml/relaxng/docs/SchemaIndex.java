package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.DefineComponent;
import com.thaiopensource.relaxng.edit.Pattern;
import com.thaiopensource.relaxng.edit.RefPattern;
import com.thaiopensource.relaxng.edit.SchemaCollection;
import com.thaiopensource.relaxng.edit.SchemaDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index of the definitions of all the grammars in a schema collection, by name.
 */
public class SchemaIndex {
	/**
	 * The bodies of the definitions, by name. A name defined in several places (combined,
	 * overridden in an include, or in several documents) has them all.
	 */
	private final Map<String, List<Pattern>> definitions = new HashMap<String, List<Pattern>>();

	/**
	 * Constructor. Indexes the top-level definitions of every document, including those in divs
	 * and in include overrides.
	 */
	public SchemaIndex(SchemaCollection schemas) {
		AbstractDocVisitor indexer = new AbstractDocVisitor() {
			public Object visitDefine(DefineComponent c) {
				List<Pattern> bodies = definitions.get(c.getName());
				if (bodies == null) {
					bodies = new ArrayList<Pattern>();
					definitions.put(c.getName(), bodies);
				}
				bodies.add(c.getBody());
				return null;
			}
		};
		for (SchemaDocument document : schemas.getSchemaDocumentMap().values()) {
			document.getPattern().accept(indexer);
		}
	}

	/**
	 * @return The bodies of the definitions a reference points to, or <code>null</code> if none
	 *         is known.
	 */
	public List<Pattern> getDefinitions(RefPattern p) {
		return definitions.get(p.getName());
	}
}
