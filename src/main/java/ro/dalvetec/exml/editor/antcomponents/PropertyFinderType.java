package ro.dalvetec.exml.editor.antcomponents;

import ro.dalvetec.exml.editor.componentfinder.ComponentFinderType;

/**
 * Property component type.
 */
public interface PropertyFinderType extends ComponentFinderType {

}
