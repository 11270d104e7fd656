package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.input.InputFormat;
import com.thaiopensource.relaxng.input.parse.compact.CompactParseInputFormat;

/**
 * Loads documentation from RELAX NG compact syntax schemas.
 */
public class CompactSchemaLoader extends AbstractDocStore {

	/**
	 * Only the parser differs; loading, keying and storage all come from AbstractDocStore.
	 */
	protected InputFormat createInputFormat() {
		return new CompactParseInputFormat();
	}
	
}
