package ro.dalvetec.db.nxd.documentum;

import com.emc.documentum.fs.datamodel.core.DataObject;
import com.emc.documentum.fs.datamodel.core.properties.Property;

import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberFormatException;

/**
 * Provides utility methods for parsing version labels.
 */
public class DocumentumVersionUtil {
  
  /**
   * Remove the comment part from version label.
   *
   * @param versionLabel Version label.
   * @return Version label without the comment.
   */
  private static String stripVersionComment(String versionLabel) {
    // Everything from the first ';' on is dropped, so "1.2;note" becomes "1.2". A label without
    // ';' is returned unchanged.
    int idx = versionLabel.indexOf(';');
    if (idx != -1) {
      versionLabel = versionLabel.substring(0, idx);
    }
    return versionLabel;
  }

  /**
   * Parse the version label using the X.x pattern.
   *
   * @param version Version label.
   * @return List containing the version numbers: first item is the major version and the second is
   *         the minor one.
   */
  private static int[] parseVersionNumbers(String version) {
    // These defaults give {1, 0} when there is no dot, when the dot is the last character, or when
    // the major part does not parse.
    int majorVersion = 1;
    int minorVersion = 0;
    int idx = version.indexOf('.');
    // At least one character must follow the dot, so "3." keeps the defaults {1, 0}.
    if (idx != -1 && idx < version.length() - 1) {
      String majorVersionStr = version.substring(0, idx);
      String minorVersionStr = version.substring(idx + 1);
      try {
        // The major value is assigned before the minor one is parsed, so "2.x" yields {2, 0}: the
        // failed minor keeps its default.
        majorVersion = IntParser.parseInt(majorVersionStr);
        minorVersion = IntParser.parseInt(minorVersionStr);
      } catch (NumberFormatException e) {
        // Nothing
      }
    }
    return new int[] {majorVersion, minorVersion};
  }
  
  /**
   * Get the version numbers, if any on the data object. The version numbers are given i the '1.0' or '2.32' format.
   * 
   * @param object Data object
   * @return Version numbers for the data object. The first element in the array if the major version, the second is the minor version.
   */
  public static int[] getVersionNumbers(DataObject object) {
    // When the label property is absent this method returns null, so callers must handle a null
    // array.
    Property vLabel = object.getProperties().get(DocumentumAttributes.VERSION_LABEL_ATTR);
    int[] versionNumbers = null;
    if (vLabel != null) {
      String versionLabel = vLabel.getValueAsString();
      versionLabel = stripVersionComment(versionLabel);
      versionNumbers = parseVersionNumbers(versionLabel);
    }
    return versionNumbers;
    
  }

}
