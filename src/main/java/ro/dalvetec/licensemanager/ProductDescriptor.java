/*
 * Declares product queries a license check may use: release date, component-based name and
 * mismatch message.
 */
package ro.dalvetec.licensemanager;

import java.util.Date;
import java.util.List;

public interface ProductDescriptor {
	 public Date getMajorReleaseDate();
	 public String getProductName(List<String> components);
	 public String getWrongLicenseMessage();
}
