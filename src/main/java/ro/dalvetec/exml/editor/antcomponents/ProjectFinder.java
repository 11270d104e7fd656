/*
 * Recognises the name attribute of an Ant project element as a Project component. When the tag's
 * local name is project and its name attribute holds a non-blank value, that value becomes the
 * component name, the attribute is marked, and the match counts as a declaration. Text between
 * tags is never searched.
 */
package ro.dalvetec.exml.editor.antcomponents;

import javax.swing.text.BadLocationException;

import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.ecss.extensions.api.link.CannotRecognizeIDException;
import ro.dalvetec.exml.editor.componentfinder.ComponentInfo;
import ro.dalvetec.outline.TokenItem;
import ro.dalvetec.outline.xml.Attribute;
import ro.dalvetec.outline.xml.AttributeUtil;
import ro.dalvetec.xml.XmlUtil;

/**
 * The <code>project</code> element attributes finder.
 */
public class ProjectFinder extends AbstractComponentFinder implements ProjectFinderType {

	/**
	 * If the project name was found.
	 */
	private boolean projectFound;

	@Override
	protected void identifyInTag(
			final TokenItem ti,
			final ContentCompletionDocument doc,
			final int offset) throws BadLocationException, CannotRecognizeIDException {
		Attribute atts[] = AttributeUtil.parseAttributes(parseContext, ti, doc);
		String eName = XmlUtil.getLocalName(ti.getName());
		// Only the local name is compared, so a prefixed project element matches as well.
		if ("project".equals(eName)) {
			// The caret offset is not used, so a caret anywhere in the project tag identifies the
			// project name.
			Attribute att = AttributeUtil.getAttribute("name", null, atts);
			if (att != null) {
				String projectName = att.getValue();
				if (projectName != null
						&& isNonBlank(projectName)) {
					// Read back by isDeclaration, so this match is reported as a declaration.
					projectFound = true;
					found = true;
					componentName = projectName;
					// Offset 0 puts the component at the start of the attribute value.
					ComponentInfo localInfo = new ComponentInfo(componentName, 0);
					markComponent(att, doc, localInfo);
				}
			}
		}
	}

	@Override
	public String getComponentType() {
		return "Project";
	}

	@Override
	public boolean isDeclaration() {
		return projectFound;
	}

	/**
	 * Project finder does not allow finding components by text.
	 */
	@Override
	public boolean allowsTextLookup() {
		// Returning false means identify never falls back to identifyComponent for this finder.
		return false;
	}

}
