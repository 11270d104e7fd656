/*
 * Identifies Ant property names in the tag at the caret, trying three sources in order and
 * stopping at the first hit. First, the attribute value under the caret is lexed with the Ant
 * property lexer for a property token at the caret. Next, an if or unless attribute under the
 * caret supplies its whole value. Last come the name of a property or local element, or the
 * property attribute of condition, available or uptodate. Text between tags is searched by
 * TokenReferenceFinder using the id returned by id().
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
import ro.dalvetec.xml.XmlUtil;

/**
 * Finder for property attributes and attribute values.
 */
public class PropertyFinder extends TokenReferenceFinder implements PropertyFinderType {
	
	/**
	 * Searches for properties in the current attribute value
	 */
	@Override
	protected void identifyInTag(
			final TokenItem ti,
			final ContentCompletionDocument doc,
			final int offset) throws BadLocationException, CannotRecognizeIDException {
		Attribute atts[] = AttributeUtil.parseAttributes(parseContext, ti, doc);
		String eName = XmlUtil.getLocalName(ti.getName());
		Attribute att = AttributeUtil.getAttributeAtOffset(atts, offset, true);
		if(att != null) {
			String val = att.getValue();

			// Caret position inside the attribute value. For example, a value starting at 120 with
			// the caret at 125 gives 5. The value is negative when the caret is before the value,
			// and the lexer pass is then skipped.
			int relOffset = offset-att.getValueStartOffset();
			if (relOffset >= 0) {
				AntPropertyLexerTokenMarker tokenMarker = new AntPropertyLexerTokenMarker();		
				tokenMarker.insertLines(0, 1);
				Token tk = tokenMarker.markTokens(val, 0);
				// Finds the first token whose span holds relOffset. The end is inclusive, so a
				// token at 2 with length 4 matches relOffset 2 through 6, including a caret just
				// after it.
				while (tk != null) {
					int start = tk.offsetInLine;
					int end = tk.offsetInLine + tk.length;
					if (relOffset >= start 
							&& relOffset <= end) {
						// 3 is the property token id, 4 the token preceding a property
						if (tk.id == 3) {
							// The token's offset in the value is passed so the mark starts at the
							// property name, not at the start of the value.
							String propertyName = val.substring(tk.offsetInLine, tk.offsetInLine + tk.length);
							if (isNonBlank(propertyName)) {
								idMatch = false;
								found = true;
								componentName = propertyName;
								ComponentInfo localInfo = new ComponentInfo(componentName, tk.offsetInLine);
								markComponent(att, doc, localInfo);
							}
						} else if (tk.id == 4) {
							// On the token before a property, the next token is taken, but only if
							// it is itself a property token.
							Token tk1 = tk.next;
							if (tk1 != null 
									&& tk1.id == 3) {
								String propertyName = val.substring(tk1.offsetInLine, tk1.offsetInLine + tk1.length);
								if (isNonBlank(propertyName)) {
									idMatch = false;
									found = true;
									componentName = propertyName;
									ComponentInfo localInfo = new ComponentInfo(componentName, tk1.offsetInLine);
									markComponent(att, doc, localInfo);
								}
							}
						}
						// Stops at the first token covering the caret even when nothing matched,
						// leaving found false so the fallbacks below run.
						break;
					}
					tk = tk.next;
				}
			}
		}
		// Second source: if and unless take a bare property name as their whole value.
		if (!found) {
			att = AttributeUtil.getAttributeAtOffset(atts, offset, true);
			if(att != null) {
				String attLn = att.getLocalName();
				if ("if".equals(attLn)
						|| "unless".equals(attLn)) {
					String propertyName = att.getValue();
					if (isNonBlank(propertyName)) {
						idMatch = false;
						found = true;
						componentName = propertyName;
						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att, doc, localInfo);						
					}
				}
			}			
		}
		// Third source: it depends only on the element and attribute names, not on where the caret
		// is in the tag.
		if (!found) {
			if ("property".equals(eName)) {
				att = AttributeUtil.getAttributeByLocalName("name", atts);
				if (att != null) {
					String propertyName = att.getValue();
					if (propertyName != null
							&& !propertyName.trim().isEmpty()) {
						// A property element's name declares the property, so idMatch is true. The
						// local branch below sets it false and treats the name as a use.
						idMatch = true;
						found = true;
						componentName = propertyName;
						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att, doc, localInfo);
					}
				}
			} else if ("local".equals(eName)) {
				att = AttributeUtil.getAttributeByLocalName("name", atts);
				if (att != null) {
					String propertyName = att.getValue();
					if (propertyName != null
							&& isNonBlank(propertyName)) {
						idMatch = false;
						found = true;
						componentName = propertyName;
						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att, doc, localInfo);
					}
				}
			}
			
			if ("condition".equals(eName)
					|| "available".equals(eName)
					|| "uptodate".equals(eName)) {
				// The property attribute of these tasks sets a property, so it also counts as a
				// declaration.
				att = AttributeUtil.getAttributeByLocalName("property", atts);
				if (att != null) {
					String propertyName = att.getValue();
					if (propertyName != null
							&& !propertyName.trim().isEmpty()) {
						idMatch = true;
						found = true;
						componentName = propertyName;
						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att, doc, localInfo);
					}
				}
			}			
		}
	}

	@Override
	public String getComponentType() {
		return propertyType;
	}

	@Override
	public boolean isDeclaration() {
		return idMatch;
	}

	@Override
	byte id() {
		// The same token id that the attribute-value pass treats as a property, used by
		// findComponent for text between tags.
		return 3;
	}
}
