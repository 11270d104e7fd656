package ro.dalvetec.exml.editor.antcomponents;

import ro.dalvetec.exml.editor.componentfinder.ComponentFinderType;

/**
 * Reference component type.
 */
public interface ReferenceFinderType extends ComponentFinderType {

}
