// Stand-in for the author page's context of relative references (the author page is a renderer
// that is not part of this build): the dialogs only pass it along.
package ro.dalvetec.ecss.references;

/**
 * The context the author page resolves relative references in.
 */
public interface RelativeReferencesContext {
}
