// Stand-in for the author page's access given to extensions (the author page is a renderer that
// is not part of this build).
package ro.dalvetec.ecss.extensions.api;

/**
 * Access to the author page.
 */
public interface AuthorAccess {
}
