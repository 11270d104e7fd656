package ro.dalvetec.exml.editor.antcomponents;

import ro.dalvetec.exml.editor.componentfinder.ComponentFinderType;

/**
 * Project component type.
 */
public interface ProjectFinderType extends ComponentFinderType {

}
