package ro.dalvetec.ui.application.bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

import ro.dalvetec.exml.OxygenSystemProperties;
import ro.dalvetec.util.BasicURLUtil;
import ro.dalvetec.util.Log4jChecker;

/**
 * Returns a <code>BundleDescriptor</code> instance based on information
 * provided by the user.
 * <p>
 * By default, it will return the oXygen XML Editor.
 * </p>
 * <p>
 * It can return a custom <code>BundleDescriptor</code> of:
 * <ol>
 * <li>Editor</li>
 * <li>Author</li>
 * <li>Developer</li>
 * <li>SVN Client</li>
 * </ol>
 * </p> 
 */
public class BundleDescriptorSingleton {
    
    /** 
     * Logging facility.
     */
  private static final Logger logger;

  static {
      // Check Log4J and initialize it if not initialized.
      Log4jChecker.checkLog4j();
      // This runs in the static initializer, so Log4j is checked before the logger is obtained and
      // before any method here can log.
      logger = Logger.getLogger(BundleDescriptorSingleton.class.getName());
  }
  
  /**
   * <code>BundleDescriptor</code> instance.
   */
  private static BundleDescriptor bundleDescriptor = null;
  
  /**
   * Returns the <code>BundleDescriptor</code>.
   * <p>
   * By default it returns a <code>EditorBundleDescriptor</code>
   * </p>
   * @return <code>BundleDescriptor</code>
   */
  public static BundleDescriptor getBundleDescriptor() {
	// Detection runs only while the cached value is null. A descriptor set through
	// setBundleDescriptorForTests is non-null, so it skips detection.
	if (bundleDescriptor == null) {
	  // Detect the hosting bundle
	  bundleDescriptor = detectBundleDescriptor();
	}	  
    // Never null after the first call, because detectBundleDescriptor always ends in a fallback
    // descriptor.
    return bundleDescriptor;
  }
  
  /**
   * Detect the used bundle.
   * <p>
   * It first searches for <b>com.valtevik.bundle.descriptor</b> value in 
   * the system property. If it's not found it searches the file 
   * <em>bundle.descriptor</em> in the <code>com.valtevik.editor.home.url</code>
   * directory url.
   * </p>
   * @return Bundle descriptor. If not found will return the Editor bundle descriptor 
   */
  private static BundleDescriptor detectBundleDescriptor() {
	
	// Check for the system property
	String descriptorName = System.getProperty(OxygenSystemProperties.COM_VALTEVIK_BUNDLE_DESCRIPTOR);
	// The system property takes precedence over the file. An empty value counts as absent. A
	// whitespace-only value is not absent: it is trimmed to empty later and falls back to Editor.
	if (descriptorName == null || "".equals(descriptorName)) {
      
	  // Declared outside the try so both catch blocks can log the path. It is still null if the
	  // URL is malformed, because MalformedURLException is an IOException and is logged at the
	  // second catch.
	  File bundleDescriptorFile = null;
      try {
		String editorHomeUrl = System.getProperty(OxygenSystemProperties.COM_VALTEVIK_EDITOR_HOME_URL);
		// A missing or blank home URL skips the file and leaves the name null, which leads to the
		// Editor fallback.
		if (editorHomeUrl != null && !"".equals(editorHomeUrl.trim())) {
		  URL url = new URL(editorHomeUrl);
		  File editorHomeDir = BasicURLUtil.getCanonicalFileFromFileUrl(url);
		  // Try to read the descriptor from file
		  bundleDescriptorFile = new File(editorHomeDir, "bundle.descriptor");
	      // Only the first line of the file is used. An empty file gives null from readLine, which
	      // also leads to the Editor fallback.
	      BufferedReader reader = new BufferedReader(new FileReader(bundleDescriptorFile));
	      descriptorName = reader.readLine();
	      reader.close();
		} 	    
	  } catch (FileNotFoundException e) {
	    // Read errors are logged but not rethrown, so startup continues with the fallback
	    // descriptor.
	    logger.error("Bundle descriptor file not found: " + bundleDescriptorFile, e);
	  } catch (IOException e) {
	    logger.error("Error reading bundle descriptor file: " + bundleDescriptorFile, e);
	  }
	}
	
	// Trimming lets a line such as " author " match. Null is passed through unchanged and selects
	// the fallback.
	return createDescriptor(descriptorName == null ? null : descriptorName.trim());
  }

  /**
   * Creates the descriptor based on received value.
   * Fallback to Editor descriptor.
   * 
   * @param descriptorName The descriptor name.
   * 
   * @return The created descriptor.
   */
  private static BundleDescriptor createDescriptor(
      String descriptorName) {
    BundleDescriptor descriptor = null;
	// Names are matched case-sensitively, so "Author" is unknown and yields Editor. Calling equals
	// on the literal tolerates a null name.
	if ("editor".equals(descriptorName)) {
	  descriptor = new EditorBundleDescriptor();
	} else if ("author".equals(descriptorName)) {
	  descriptor = new AuthorBundleDescriptor();
	} else if ("developer".equals(descriptorName)) {
	  descriptor = new DeveloperBundleDescriptor();
	} else if ("diff".equals(descriptorName)) {
	  descriptor = new DiffBundleDescriptor();
	} else if ("svnClient".equals(descriptorName)) {
	  descriptor = new SyncroSVNClientBundleDescriptor();
	} else if ("component".equals(descriptorName)) {
		descriptor = new AuthorComponentBundleDescriptor();
	} else if("webapp".equals(descriptorName)) {
	  descriptor = new WebappComponentBundleDescriptor();
	}
	  
	// Null, empty and unrecognised names all end here. The warning is the only sign that the
	// fallback was used.
	if(descriptor == null) {
	  logger.warn("Bundle descriptor could not be detected. Fallback to Editor bundle.");
	  descriptor = new EditorBundleDescriptor();
	}
	
    return descriptor;
  }
  
  /**
   * Return the <code>BundleDescriptor</code> description for current binary.
   * 
   * @return Bundle description. One of:
   * <ul>
   * <li>editor</li>
   * <li>author</li>
   * <li>developer</li>
   * <li>svnClient</li>
   * <li>diff</li>
   * <li>component</li>
   * <li>webapp</li>
   * </ul>
   */
  public static String getBundleDescriptorDescription() {
    // This is the reverse of createDescriptor: it maps the bundle name back to the short name that
    // createDescriptor accepts. It returns null when no name matches, such as a test descriptor
    // with another name.
    BundleDescriptor bundleDescriptor = getBundleDescriptor();
    String descroptionToReturn = null;
    if (EditorBundleDescriptorInterface.BUNDLE_NAME_OXYGEN_XML_EDITOR.equals(
        bundleDescriptor.getBundleName())) {
      descroptionToReturn="editor";
    } else if (AuthorBundleDescriptorInterface.BUNDLE_NAME_OXYGEN_XML_AUTHOR.equals(
        bundleDescriptor.getBundleName())) {
      descroptionToReturn = "author";
    } else if (DeveloperBundleDescriptorInterface.BUNDLE_NAME_OXYGEN_XML_DEVELOPER.equals(
        bundleDescriptor.getBundleName())) {
      descroptionToReturn = "developer";
    } else if (SyncroSVNClientBundleDescriptor.BUNDLE_NAME_SVN_CLIENT.equals(
        bundleDescriptor.getBundleName())) {
      descroptionToReturn = "svnClient";
    } else if (DiffBundleDescriptor.BUNDLE_NAME_DIFF.equals(
        bundleDescriptor.getBundleName())) {
      descroptionToReturn = "diff";
    }
    else if (AuthorComponentBundleDescriptor.BUNDLE_NAME_AUTHOR_COMPONENT.equals(bundleDescriptor.getBundleName()))
    {
    	descroptionToReturn = "component";
    }
    else if (WebappComponentBundleDescriptor.BUNDLE_NAME_WEBAPP.equals(bundleDescriptor.getBundleName()))
    {
        descroptionToReturn = "webapp";
      }
    return descroptionToReturn;
  }
  
  /**
   * Sets a {@link BundleDescriptor} to be returned by {@link #getBundleDescriptor()}.
   * This method is intended for tests only.
   * 
   * @param bd Bundle descriptor to set
   */
  public static void setBundleDescriptorForTests(BundleDescriptor bd) {
    // This replaces the cached descriptor. Passing null makes the next getBundleDescriptor call
    // run detection again.
    bundleDescriptor = bd;
  }
}
