/*
 * Identifies Ant target names in target, extension-point, project and antcall tags. For target and
 * extension-point it tries, in order, a depends entry under the caret, the extensionOf value, and
 * then the element's own name. project uses its default attribute, and antcall uses its target
 * attribute. topLevel feeds isDeclaration and is set only for a target or extension-point name
 * when the element stack has size two. Text lookup is off, so only tags are searched.
 */
package ro.dalvetec.exml.editor.antcomponents;

import java.util.Stack;

import javax.swing.text.BadLocationException;

import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.ecss.extensions.api.link.CannotRecognizeIDException;
import ro.dalvetec.exml.editor.componentfinder.ComponentInfo;
import ro.dalvetec.outline.TokenItem;
import ro.dalvetec.outline.xml.Attribute;
import ro.dalvetec.outline.xml.AttributeUtil;
import ro.dalvetec.xml.XmlUtil;

/**
 * Finds targets.
 */
public class TargetFinder extends AbstractComponentFinder implements TargetFinderType {

	/**
	 * If the target name was found and if the target is top-level.
	 */
	private boolean topLevel;

	@Override
	protected void identifyInTag(
			final TokenItem ti,
			final ContentCompletionDocument doc,
			final int offset) throws BadLocationException, CannotRecognizeIDException {
		Attribute atts[] = AttributeUtil.parseAttributes(parseContext, ti, doc);
		String eName = XmlUtil.getLocalName(ti.getName());
		if ("target".equals(eName)
				|| "extension-point".equals(eName)) {
			Attribute att = AttributeUtil.findAttributeAtOffset(atts, offset, true, true);
			if (att != null) {
				if ("depends".equals(att.getLocalName())) {
					// The delimiter string lists whitespace and comma, so the caret picks one name
					// out of a depends list, and that name is marked as a use.
					ComponentInfo localInfo = getValueToken(att, offset, " \t\n\r\f,");
					if (localInfo != null
							&& isNonBlank(localInfo.name)) {
						topLevel = false;
						found = true;
						componentName = localInfo.name;
						markComponent(att, doc, localInfo);
					}
				}
			}
			if (!found) {
				att = AttributeUtil.getAttributeAtOffset(atts, offset, false);
				// extensionOf is taken as a single target name made of its whole value.
				if(att != null && "extensionOf".equals(att.getLocalName())) {
					String val = att.getValue();
					if (val != null && isNonBlank(val)) {
						topLevel = false;
						found = true;
						componentName = val;

						ComponentInfo localInfo = new ComponentInfo(componentName, 0);
						markComponent(att, doc, localInfo);						
					}
				}
			}
			if (!found) {
				// Last resort for these elements: the element's own name, taken wherever the caret
				// is in the tag.
				att = AttributeUtil.getAttribute("name", null, atts);
				if (att != null) {
					Stack stack = currentContext.getElementStack();
					int stackSize = stack.size();
					boolean withinAnt = false;
					// For a stack of size 3 whose element at index 1 is named ant, withinAnt
					// becomes true and the name is not marked. Stacks of size 2 or less are never
					// checked.
					if (stackSize > 2) {
						ContextElement el = (ContextElement)stack.get(stackSize - 2);
						withinAnt = "ant".equals(XmlUtil.getLocalName(el.getQName()));
					}
					String value = att.getValue();
					if (!withinAnt
							&& isNonBlank(value)) {
						// A stack of size 2 marks a declaration. At size 3, under a parent other
						// than ant, the name is still marked but as a use.
						topLevel = stackSize == 2;
						found = true;
						componentName = value;
						markComponent(att, doc, new ComponentInfo(componentName, 0));
					}
				}
			}
		} else if ("project".equals(eName)) {
			Attribute att = AttributeUtil.findAttributeAtOffset(atts, offset, true, true);
			if (att != null) {
				// The project's default attribute names a target, so it is a use, not a
				// declaration.
				if ("default".equals(att.getLocalName())) {
					String val = att.getValue();
					if (isNonBlank(val)) {
						topLevel = false;
						found = true;
						componentName = val;
						markComponent(att, doc, new ComponentInfo(componentName, 0));
					}
				}
			}			
		} else if ("antcall".equals(eName)) {
			// The antcall target attribute is found regardless of the caret position in the tag.
			Attribute att = AttributeUtil.getAttribute("target", null, atts);
			if (att != null) {
				String value = att.getValue();
				if (isNonBlank(value)) {
					topLevel = false;
					found = true;
					componentName = value;
					markComponent(att, doc, new ComponentInfo(componentName, 0));
				}
			}			
		}
	}

	@Override
	public String getComponentType() {
		return targetType;
	}

	@Override
	public boolean isDeclaration() {
		return topLevel;
	}

	/**
	 * Target finder does not allow finding components by text.
	 */
	@Override
	public boolean allowsTextLookup() {
		// Returning false keeps identify from scanning the text between tags for targets.
		return false;
	}
}
