/*
 * Supplies the product details used when checking a Webhelp license. The major release date comes
 * from an anonymous bundle descriptor whose overridden methods all return null, 0 or false. The
 * product name is set only when the component list holds "Scripting".
 */
package ro.dalvetec.licensemanager;

import java.util.Date;
import java.util.List;

import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.bundle.AbstractOxygenBundleDescriptor;

public class WebHelpProductDescriptor implements ProductDescriptor {
	private AbstractOxygenBundleDescriptor descriptor = null; 
	public WebHelpProductDescriptor() {
		descriptor = new AbstractOxygenBundleDescriptor() {
			
        	public String[] getLicenseComponents() {
        		return null;
        	}
        	
        	public String getJavaHelpsetName() {
        		return null;
        	}
        	
        	public String getBundleName() {
        		return null;
        	}
        	
        	public String getPreferencesDirectory() {
        		return null;
        	}
        	
			@Override
			public int getInstallationType() {
				return 0;
			}
			
			@Override
			public String getEulaFileName() {
				return null;
			}

			@Override
			public String getProductImprovementIcon() {
				return null;
			}

			@Override
			public boolean containsApplication(ApplicationMainFrameDescriptor app) {
				return false;
			}
		};
	}
	public Date getMajorReleaseDate() {
		
		// Only the inherited getMajorReleaseDate is used here; none of the stubbed methods above
		// is called by this class.
		return descriptor.getMajorReleaseDate();
	}
	public String getProductName(List<String> components) {
		String name = null;
		// The match is exact and case-sensitive through List.contains; for any list without
		// "Scripting" the method returns null.
		if (components.contains("Scripting")) {
			name = "<oXygen/> Webhelp Plugin";
		}
		return name;
	}
	public String getWrongLicenseMessage() {
		return "The current license key is not suitable for product {1}";
	}

}
