/*
 * Describes the Author installation bundle. It reports installation type 2 and supplies the Author
 * preferences directory, helpset, bundle name, improvement icon and EULA file. Version, release
 * date and every URL come from AbstractOxygenBundleDescriptor. containsApplication decides which
 * frames run inside this bundle: Author, the SVN client, the large file viewer, and file and
 * directory diff.
 */
package ro.dalvetec.ui.application.bundle;

import ro.dalvetec.diff.ui.DiffDirectoriesFrameDescriptor;
import ro.dalvetec.diff.ui.DiffFilesFrameDescriptor;
import ro.dalvetec.exml.AuthorFrameDescriptor;
import ro.dalvetec.largefileviewer.LargeFileViewerFrameDescriptor;
import ro.dalvetec.svn.SyncroSVNClientFrameDescriptor;
import ro.dalvetec.ui.ProductIconConstants;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

public class AuthorBundleDescriptor extends AbstractOxygenBundleDescriptor
    implements AuthorBundleDescriptorInterface {

    @Override
	public int getInstallationType() {
		return BundleDescriptor.OXYGEN_XML_AUTHOR_INSTALLATION;
	}

	@Override
	public String getPreferencesDirectory() {
		return PREFERENCES_DIR_OXYGEN_XML_AUTHOR;
	}

	@Override
	public String[] getLicenseComponents() {
		// Returns a new array on each call. AuthorComponentBundleDescriptor builds on it by
		// placing its own component first.
		return new String[] {"Author", "XML-Editor"};
	}

	@Override
	public String getJavaHelpsetName() {
		return JAVA_HELPSET_FILE_AUTHOR;
	}

	@Override
	public String getBundleName() {
		return BUNDLE_NAME_OXYGEN_XML_AUTHOR;
	}

	@Override
	public String getProductImprovementIcon() {
		return ProductIconConstants.PRODUCT_IMPROVEMENT_AUTHOR;
	}

	@Override
	public boolean containsApplication(ApplicationMainFrameDescriptor desc) {
		// Uses instanceof, so subclasses of these five frame descriptors are accepted too.
		return desc instanceof AuthorFrameDescriptor || desc instanceof SyncroSVNClientFrameDescriptor
				|| desc instanceof LargeFileViewerFrameDescriptor
				|| desc instanceof DiffFilesFrameDescriptor
				|| desc instanceof DiffDirectoriesFrameDescriptor;
	}

    @Override
    public String getEulaFileName() {
			return EulaConstants.EULA_AUTHOR;
    }
}
