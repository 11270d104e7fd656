package ro.dalvetec.exml.editor.antcomponents;

import ro.dalvetec.exml.editor.componentfinder.AbstractFinderRegistry;

/**
 * Registry for the <em>ant</em> component finder classes.
 */
public class FinderRegistry extends AbstractFinderRegistry {

	/**
	 * The component classes handled by this registry.
	 */
	private static final Class[] componentClasses = new Class[] {
		TargetFinder.class,
		ReferenceFinder.class,
		ProjectFinder.class,
		PropertyFinder.class
	};
	
	/**
	 * Returns the shared static array itself, not a copy.
	 */
	@Override
	protected Class[] getFinderClasses() {
		return componentClasses;
	}
}
