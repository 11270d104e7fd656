/*
 * Maps each quick fix type to the matching EditorImages descriptor through a switch, so that a
 * proposal icon can be built from it.
 */
package com.valtevik.editor.editors.xml.quickfix;

import com.valtevik.editor.images.EditorImages;

import org.eclipse.jface.resource.ImageDescriptor;

import ro.dalvetec.quickfix.QuickFixType;

/**
 * Quick fix images.
 * 
 */
public class QuickFixImages {
	/**
	 * Provide the image descriptor for a QF type.
	 * 
	 * @param type
	 *            The type of QF.
	 * 
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getDescriptor(QuickFixType type) {
		// Any type without a case below leaves this null, and callers must treat null as no icon.
		ImageDescriptor result = null;

		// The type must not be null, since switching on a null enum throws NullPointerException;
		// QuickFixProcessor.getImage checks for null before calling.
		switch (type) {
		case CHANGE_REFERENCE_QF:
			result = EditorImages.QF_CHANGE_REFERENCE;
			break;
		case FUNCTION_PARAM_QF:
			result = EditorImages.QF_FUNCTION_PARAM;
			break;
		case TEMPLATE_PARAM_QF:
			result = EditorImages.QF_TEMPLATE_PARAM;
			break;
		case GLOBAL_PARAM_QF:
			result = EditorImages.QF_GLOBAL_PARAM;
			break;
		case GLOBAL_VARIABLE_QF:
			result = EditorImages.QF_GLOBAL_VARIABLE;
			break;
		case LOCAL_VARIABLE_QF:
			result = EditorImages.QF_LOCAL_VARIABLE;
			break;
		case TEMPLATE_QF:
			result = EditorImages.QF_TEMPLATE;
			break;
		case FUNCTION_QF:
			result = EditorImages.QF_FUNCTION;
			break;
		case ATTRIBUTR_SET_QF:
			result = EditorImages.QF_ATTRIBUTE_SET;
			break;
		case DELETE_QF:
			result = EditorImages.QF_DELETE;
			break;
		case ELEMENT_QF:
			result = EditorImages.QF_ELEMENT;
			break;
		case CHARACTER_MAP_QF:
			result = EditorImages.QF_CHARACTER_MAP;
			break;
		}
		
		return result;
	}

}
