package ro.dalvetec.exml;

import java.util.Date;
import java.util.List;

import ro.dalvetec.ui.application.bundle.AbstractOxygenBundleDescriptor;
import ro.dalvetec.util.NumberFormatException;
import ro.dalvetec.util.NumberParserUtil;
import ro.dalvetec.util.StringListUtil;

/**
 * Version of the editor family, loaded by {@link VersionSingleton}.
 */
public class Version implements VersionInterface {

  /**
   * @see ro.dalvetec.exml.VersionInterface#getMajorVersion()
   */
  @Override
  public String getMajorVersion() {
    return AbstractOxygenBundleDescriptor.MAJOR_VERSION;
  }

  /**
   * @see ro.dalvetec.exml.VersionInterface#getVersion()
   */
  @Override
  public String getVersion() {
    return AbstractOxygenBundleDescriptor.VERSION;
  }

  /**
   * @see ro.dalvetec.exml.VersionInterface#getMajorReleaseDate()
   */
  @Override
  public Date getMajorReleaseDate() {
    return AbstractOxygenBundleDescriptor.MAJOR_RELEASE_DATE;
  }

  /**
   * Compares the versions number by number, from the left; a missing number counts as 0, so
   * "15" equals "15.0" and "15.2" is older than "15.10".
   * 
   * @see ro.dalvetec.exml.VersionInterface#compareVersions(java.lang.String, java.lang.String)
   */
  @Override
  public int compareVersions(String version1, String version2) throws NumberFormatException {
    List<String> numbers1 = StringListUtil.extractStringList(version1, true, true, ".");
    List<String> numbers2 = StringListUtil.extractStringList(version2, true, true, ".");
    int result = 0;
    for (int i = 0; result == 0 && i < Math.max(numbers1.size(), numbers2.size()); i++) {
      int number1 = i < numbers1.size() ? NumberParserUtil.parseInt(numbers1.get(i)) : 0;
      int number2 = i < numbers2.size() ? NumberParserUtil.parseInt(numbers2.get(i)) : 0;
      result = Integer.compare(number1, number2);
    }
    return result;
  }

  /**
   * @return <code>null</code>: this program includes no database package.
   * @see ro.dalvetec.exml.VersionInterface#getDatabasePackageVersion()
   */
  @Override
  public String getDatabasePackageVersion() {
    return null;
  }
}
