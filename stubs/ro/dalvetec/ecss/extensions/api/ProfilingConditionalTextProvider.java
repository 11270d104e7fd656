// Stands in for the author page's provider of the conditional text (the author page is a renderer
// that is not part of this build). The Profiling menu only passes it on: nothing is called on it.
package ro.dalvetec.ecss.extensions.api;

/**
 * Tells the author page which content the active condition set hides.
 */
public interface ProfilingConditionalTextProvider {
}
