package ro.dalvetec.exml.license;

/**
 * LicenseInputDialogInterface defines the methods of the dialog used to
 * get the location of the license.
 *
 */
public interface LicenseInputDialogInterface {
	/**
	 * Ask the user to locate the license file on the file system.
	 * 
	 * @param licenseServerInformation contains information about license server if it is set
	 * @return true if the license is received, false otherwise
	 */
	public boolean askForLicense(LicenseServerInformation licenseServerInformation);
	
	/**
	 * Get the license text
	 * 
	 * @return the license text
	 */
	public String getLicenseText();
	
	/**
	 * Get information about the license server.
	 * 
	 * @return information about the license server.
	 */
	public LicenseServerInformation getLicenseServerInformation();
}
