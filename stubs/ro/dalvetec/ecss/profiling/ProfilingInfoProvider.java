// Stands in for the author page's provider of the profiling information of its document type
// (the author page is a renderer that is not part of this build). The Profiling menu only passes it
// on: nothing is called on it.
package ro.dalvetec.ecss.profiling;

/**
 * Gives the author page the profiling information of its document type.
 */
public interface ProfilingInfoProvider {
}
