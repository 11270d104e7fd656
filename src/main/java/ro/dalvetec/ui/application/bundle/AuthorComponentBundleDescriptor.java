/*
 * Narrows the Author bundle to the Author component. It reports installation type 4 and has its
 * own preferences directory and bundle name. It adds its own license component, accepts only the
 * Author frame and has no EULA file. Helpset, icon, URLs and version are inherited.
 */
package ro.dalvetec.ui.application.bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.exml.AuthorFrameDescriptor;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * Oxygen XML author component bundle descriptor.
 */
public class AuthorComponentBundleDescriptor extends AuthorBundleDescriptor{
	
	public final static String BUNDLE_NAME_AUTHOR_COMPONENT = "<oXygen/> XML Author Component";
	/**
	 * The preferences directory for the Oxygen Author Component bundle.
	 */
	public static final String PREFERENCES_DIR_OXYGEN_XML_AUTHOR_COMPONENT = "com.valtevik.author.component";

	@Override
	public int getInstallationType() {
		return AUTHOR_COMPONENT_INSTALLATION;
	}

	@Override
	public String getPreferencesDirectory() {
		return PREFERENCES_DIR_OXYGEN_XML_AUTHOR_COMPONENT;
	}

	@Override
	public String[] getLicenseComponents() {
		// Puts "Author-Component" first, then the parent's list, giving ["Author-Component",
		// "Author", "XML-Editor"].
		List<String> components = new ArrayList<String>();
		components.add("Author-Component");
		components.addAll(Arrays.asList(super.getLicenseComponents()));
		return components.toArray(new String[components.size()]);
	}

	@Override
	public String getBundleName() {
		return BUNDLE_NAME_AUTHOR_COMPONENT;
	}

	@Override
	public boolean containsApplication(ApplicationMainFrameDescriptor desc) {
		// Unlike the parent, SVN, diff and large file viewer frames are not part of this bundle.
		return desc instanceof AuthorFrameDescriptor;
	}

	/**
	 * Returns null as the EULA file name.
	 */
	@Override
    public String getEulaFileName() {
      // No EULA file
      return null;
    }
}
