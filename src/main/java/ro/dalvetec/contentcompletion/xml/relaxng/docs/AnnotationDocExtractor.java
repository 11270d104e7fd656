/*
 * Turns the annotations attached to a RELAX NG pattern into documentation text by replaying them
 * as SAX events into an AnnotationDocHandler and reading its result. Child and following element
 * annotations are replayed first. Leading comments are used only when neither list had entries and
 * an option enables it. In HTML mode the events are wrapped in a synthetic root element, whose
 * tags are then cut from the result.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.Annotated;
import com.thaiopensource.relaxng.edit.AnnotationChild;
import com.thaiopensource.relaxng.edit.AttributeAnnotation;
import com.thaiopensource.relaxng.edit.Comment;
import com.thaiopensource.relaxng.edit.ElementAnnotation;
import com.thaiopensource.relaxng.edit.TextAnnotation;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import ro.dalvetec.contentcompletion.xml.documentation.XmlDocHandler;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.attributes.AttributeMap;

/**
 * Annotation based documentation extractor.
 */
public class AnnotationDocExtractor {
	private static final Logger LOG = Logger.getLogger(AnnotationDocExtractor.class.getName());

	/**
	 * Name of the synthetic root; AnnotationDocHandler also checks it to allow documentation and
	 * to suppress a leading break.
	 */
	static final String FAKE_ROOT = "__fakeRoot__";
	/**
     * Get default value for an annotated pattern.
     * 
	 * @param annotated
	 *            The annotated pattern.
	 * @return Default value.
	 */
	public static String getDefaultValue(Annotated annotated) {
		// Reads the defaultValue attribute from the RELAX NG DTD compatibility annotations
		// namespace.
		return annotated.getAttributeAnnotation("http://relaxng.org/ns/compatibility/annotations/1.0", "defaultValue");
	}

	/**
	 * Extract the documentation from the given annotation.
	 * 
	 * @param a The documented object.
	 * @return The documentation.
	 */
	public static String extractDoc(Annotated a, boolean useHtml){
		return buildDoc(a, useHtml);
	}

	/**
	 * Append annotations
	 * 
	 * @param handler The XML documentation handler.
	 * @param annotations Annotations list.
	 * @param empty <code>true</code> if annotations were already found.
	 * 
	 * @return <code>true</code> if has annotation
	 * 
	 * @throws SAXException If the handler fails.
	 */
	private static boolean appendAnnotations(XmlDocHandler handler, List<AnnotationChild> annotations, boolean empty) throws SAXException {
		// Returns true when the list has any entry of any kind, or when empty was already true;
		// nested calls pass false and their result is discarded.
		int len = annotations.size();
		for (int i = 0; i < len; i++) {
			empty = true;
			AnnotationChild child =  annotations.get(i);
			if (child instanceof ElementAnnotation) {
				ElementAnnotation ea = (ElementAnnotation) child;
				String uri = ea.getNamespaceUri();
				String localName = ea.getLocalName();
				// The qualified name is just the local name; no prefix is added for annotation
				// elements.
				String qName = localName;
				List atts = ea.getAttributes();
				AttributeMap attrs = new AttributeMap();
				if (atts != null) {
					Iterator it = atts.iterator();
					while (it.hasNext()) {
						AttributeAnnotation aa = (AttributeAnnotation) it.next();
						String name = aa.getLocalName();
						String prefix = aa.getPrefix();
						// Prefixed annotation attributes are passed as prefix:local names; prefix
						// a with local name defaultValue gives a:defaultValue.
						if (prefix != null && !prefix.isEmpty()) {
							name = prefix + ":"+ name;
						}
						attrs.addAttribute(name, aa.getValue(), true);
					}
				}
				handler.startElement(uri, localName, qName, attrs);
				// Recurses so that nested annotation elements appear between their parent's start
				// and end events.
				appendAnnotations(handler, ea.getChildren(), false);
				handler.endElement(uri, localName, qName);
			} else if (child instanceof TextAnnotation) {
				String s = ((TextAnnotation) child).getValue();
				char [] ch = s.toCharArray();
				handler.characters(ch, 0, ch.length);
			}
		}
    	return empty;
	}

	/**
	 * Build the documentation for this annotated pattern.
	 * 
	 * @param annotated The annotated instance.
	 * @return The documentation.
	 */
	private static String buildDoc(Annotated annotated, boolean useHtml) {
		// The handler strips the root only in plain-text mode; in HTML mode the fake root is
		// removed afterwards by tag extraction.
		XmlDocHandler handler = new AnnotationDocHandler(!useHtml);
		boolean empty = false;
		try {
			handler.startDocument();
	    	if(useHtml){
	    		handler.startElement(null, FAKE_ROOT, null, null);
	    	}
			List<AnnotationChild> annotations;
			annotations = annotated.getChildElementAnnotations();
			empty = appendAnnotations(handler, annotations, empty);
			annotations = annotated.getFollowingElementAnnotations();
			empty = appendAnnotations(handler, annotations, empty);
			// Leading comments are a fallback used only when neither element annotation list had
			// entries.
			if (!empty && Options.getInstance().getBooleanProperty("code.insight.use.all.relaxng.annotations.as.documentation")) {
				List leadingComments = annotated.getLeadingComments();
				int commentCount = leadingComments.size();
				for (int i = 0; i < commentCount; i++) {
					String comment = ((Comment) leadingComments.get(i)).getValue();
					if (comment != null) {
						char[] ch = comment.toCharArray();
						handler.characters(ch, 0, ch.length);
					}
				}
			}
	    	if(useHtml){
				handler.endElement(null, FAKE_ROOT, null);
	    	}
			handler.endDocument();
		} catch (SAXException ex) {
			// A handler failure is logged, and whatever the handler produced so far is still
			// returned.
			LOG.error(ex, ex);
		}
		String s = handler.getResult();
		if(useHtml && s != null){
			// Keeps only what lies between <__fakeRoot__> and </__fakeRoot__>; if either tag is
			// missing, this gives an empty string.
			s = TagContent.extractTagContent(s, FAKE_ROOT);
		}
		// Null becomes empty, so callers can concatenate and trim without checks.
		return s != null ? s : "";		
	}
	
}
