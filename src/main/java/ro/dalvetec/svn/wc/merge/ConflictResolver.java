package ro.dalvetec.svn.wc.merge;

/**
 * Resolves the conflicts that an SVN operation leaves in the working copy. Given by
 * {@link ro.dalvetec.svn.SvnContext#getResolver()}.
 */
public class ConflictResolver {
}
