/*
 * Identifies Ant reference ids in the tag at the caret. It first lexes the attribute value under
 * the caret and takes a reference token that covers the caret. Failing that, an id attribute
 * anywhere in the tag is reported as a declaration. Only when the tag has no id attribute is a
 * refid or torefid attribute at the caret reported as a use. Text between tags is searched by
 * TokenReferenceFinder with the id returned by id().
 */
package ro.dalvetec.exml.editor.antcomponents;

import javax.swing.text.BadLocationException;

import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.ecss.extensions.api.link.CannotRecognizeIDException;
import ro.dalvetec.exml.editor.componentfinder.ComponentInfo;
import ro.dalvetec.lexer.ant.AntPropertyLexerTokenMarker;
import ro.dalvetec.outline.TokenItem;
import ro.dalvetec.outline.xml.Attribute;
import ro.dalvetec.outline.xml.AttributeUtil;
import ro.dalvetec.syntaxhighlight.marker.Token;

/**
 * The reference id finder.
 */
public class ReferenceFinder extends TokenReferenceFinder implements ReferenceFinderType {

	@Override
	protected void identifyInTag(
			final TokenItem ti,
			final ContentCompletionDocument doc,
			final int offset) throws BadLocationException, CannotRecognizeIDException {
		Attribute atts[] = AttributeUtil.parseAttributes(parseContext, ti, doc);
		Attribute att = AttributeUtil.getAttributeAtOffset(atts, offset, true);
		if (att != null) {
			String text = att.getValue();
			// Caret position relative to the value start. When it is negative the caret is before
			// the value and lexing is skipped.
			int valueOffset = offset - att.getValueStartOffset();
			if (valueOffset >= 0) {
				AntPropertyLexerTokenMarker tokenMarker = new AntPropertyLexerTokenMarker();		
				tokenMarker.insertLines(0, 1);
				Token tk = tokenMarker.markTokens(text, 0);
				// The token end is inclusive, so a caret right after a reference token still
				// selects it.
				while (tk != null) {
					int start = tk.offsetInLine;
					int end = tk.offsetInLine + tk.length;
					if (valueOffset >= start 
							&& valueOffset <= end) {
						// 7 is the reference token id
						if (tk.id == 7) {
							String refId = text.substring(tk.offsetInLine, tk.offsetInLine + tk.length);
							if (isNonBlank(refId)) {
								idMatch = false;
								found = true;
								componentName = refId;
								ComponentInfo localInfo = new ComponentInfo(componentName, tk.offsetInLine);
								markComponent(att, doc, localInfo);
							}
						}
						// Stops at the first token covering the caret whether or not it was a
						// reference, so the fallbacks still run when found stays false.
						break;
					}
					tk = tk.next;
				}
			}
		}
		if (!found) {
			// The id attribute is taken wherever the caret is, so a tag that has both id and refid
			// reports the id as a declaration.
			Attribute att2 = AttributeUtil.getAttributeByLocalName("id", atts);
			if (att2 != null) {
				String idName = att2.getValue();
				if (isNonBlank(idName)) {
					idMatch = true;
					found = true;
					componentName = idName;
					ComponentInfo localInfo = new ComponentInfo(componentName, 0);
					markComponent(att2, doc, localInfo);
				}
			} else {
				// Reached only when the tag has no id attribute.
				att2 = AttributeUtil.getAttributeAtOffset(atts, offset, false);
				if (att2 != null && ("refid".equals(att2.getLocalName()) ||
						"torefid".equals(att2.getLocalName()))) {
					String refId = att2.getValue();
					if (isNonBlank(refId)) {
						idMatch = false;
						found = true;
						componentName = refId;
						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att2, doc, localInfo);						
					}						
				}
			}
		}
	}

	@Override
	public String getComponentType() {
		return "Reference";
	}

	@Override
	public boolean isDeclaration() {
		return idMatch;
	}

	@Override
	byte id() {
		// The lexer token id that findComponent matches in text between tags.
		return 7;
	}
}
