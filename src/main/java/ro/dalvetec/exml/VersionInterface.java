package ro.dalvetec.exml;

import java.util.Date;

/**
 * Interface for getting Version information.
 */
public interface VersionInterface {

	/** 
	 * Returns the application major version
	 *
	 * @return major version 
	 */
	public String getMajorVersion();
  
	/** 
	 * Returns the application version 
	 *
	 * @return version
	 */
	public String getVersion();

	/**
	 * The release date for the major version.
	 * 
	 * @return The release date for the major version.
	 */
	public Date getMajorReleaseDate();
	
	/** 
	 * Compares two versions.
   *
	 * @param version1 the first version
	 * 
	 * @param version2 the second version
	 * @throws ro.dalvetec.util.NumberFormatException 
	 * 
	 * @return 0 if the versions are equal
	 * 		  >0 if version1 &gt; version2 
	 * 		  <0 if version1 &lt; version2 
	 */
	public int compareVersions(
	    String version1, 
	    String version2) throws ro.dalvetec.util.NumberFormatException;
  
	/**
	 * Return version of included database package. 
	 * 
	 * @return The version of the included database package.
	 */
  public String getDatabasePackageVersion();
}
