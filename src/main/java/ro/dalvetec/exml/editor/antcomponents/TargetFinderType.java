package ro.dalvetec.exml.editor.antcomponents;

import ro.dalvetec.exml.editor.componentfinder.ComponentFinderType;

/**
 * Target component type.
 */
public interface TargetFinderType extends ComponentFinderType {

}
