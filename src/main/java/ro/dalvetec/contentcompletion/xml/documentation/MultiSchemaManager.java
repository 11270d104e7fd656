package ro.dalvetec.contentcompletion.xml.documentation;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Extends the default schema manager with support for multiple schemas.
 */
public abstract class MultiSchemaManager extends SchemaManager {

    /**
     * Logger for logging.
     */
    private static Logger LOG = Logger.getLogger(MultiSchemaManager.class);
    /**
     * The input sources denoting the loaded schema.
     */
    protected InputSource[] inputSources;

    /**
     * Create the CI schema manager.
     */
    public MultiSchemaManager() {
        super();
        LOG.debug("Multiple schema manager constructor.");
        // Default sources are loaded at construction. A subclass's loadDefaultSources therefore
        // runs before that subclass's own field initializers.
        loadSchemas(new InputSource[0]);
    }

    /**
     * Retrieve the complete default list of input source that should be loaded.
     *
     * @return the list of schemas that should be loaded by default, may be null.
     */
    protected abstract InputSource[] loadDefaultSources();

    /**
     * Load the supplied sources while loading the default sources.
     *
     * @param detailedSchemaFilePaths the sources to load before the default ones.
     */
    @Override
    public void loadSchemas(InputSource[] detailedSchemaFilePaths) {
        // Only the supplied sources are kept here, not the merged list.
        inputSources = detailedSchemaFilePaths;
        InputSource[] defaultSources = loadDefaultSources();
        // The supplied sources come first and the default sources follow.
        super.loadSchemas(mergeSources(inputSources, defaultSources));
    }

    /**
     * Merge two source lists.
     *
     * @param defaultSources the sources placed first, may be null.
     * @param additionalSources the sources placed after the first ones, may be null.
     * @return The new merged list.
     */
    protected InputSource[] mergeSources(InputSource[] defaultSources, InputSource[] additionalSources) {
        int len1 = 0;
        int len2 = 0;
        if (defaultSources != null) {
            len1 = defaultSources.length;
        }
        if (additionalSources != null) {
            len2 = additionalSources.length;
        }
        // A null array counts as length 0. For example, 2 and 3 sources give 5 entries: indexes
        // 0–1 from the first array and 2–4 from the second.
        InputSource[] retVal = new InputSource[len1 + len2];
        if (defaultSources != null) {
            System.arraycopy(defaultSources, 0, retVal, 0, len1);
        }
        if (additionalSources != null) {
            System.arraycopy(additionalSources, 0, retVal, len1, len2);
        }
        return retVal;
    }
}
