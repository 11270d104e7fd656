package ro.dalvetec.db.nxd.documentum;

import com.documentum.ucf.client.install.LauncherFactory;
import com.documentum.ucf.client.install.installer.IInstallerContext;
import com.documentum.ucf.client.install.installer.impl.InstallDescriptor;
import com.documentum.ucf.client.install.installer.impl.InstallerService;
import com.documentum.ucf.client.install.installer.impl.JavaDescriptor;
import com.documentum.ucf.client.install.launcher.impl.LauncherInfo;
import com.documentum.ucf.common.install.configuration.impl.ConfigurationDescriptor;
import com.emc.documentum.fs.rt.ucf.UcfConnection;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import ro.dalvetec.db.base.ConnectionException;
import ro.dalvetec.util.ClassLoaderFactory;
import ro.dalvetec.util.PlatformDetector;
import ro.dalvetec.util.URLUtil;

/**
 * Installs or locates the UCF client described by the server and reads its checkout and
 * viewed-file folders. It loads the client jars in a separate class loader and queries its file
 * registry by reflection.
 */
public class DocumentumUcfClient {

  private static final String LOCAL_FILES_KEY = "LocalFiles".intern();

  public static final String VIEW_FILES_KEY = "ViewFiles".intern();

  public static final String WORKING_FILES_KEY = "WorkingFiles".intern();

  public static final String JAVA_USER_HOME_MACRO = "$java{user.home}";

  public static final String UCF_USER_DIR_MACRO = "$ucf{user.dir}";

  /**
   * Logger for logging.
   */
  private static Logger LOGGER = Logger.getLogger(DocumentumUcfClient.class.getName());

  private static DocumentumUcfClient instance;
  /**
   * Class loader for the UCF client classes.
   */
  private ClassLoader classLoader;

  /**
   * Checkout dir.
   */
  private String checkoutDir;

  /**
   * Dir for the viewed read only files.
   */
  private String viewedDir;

  /**
   * Gets the shared UCF client, creating it on first use.
   * @param cInfo The connection info.
   * @return The UCF client.
   * @throws ConnectionException
   */
  public static DocumentumUcfClient getInstance(DocumentumConnectionInfo cInfo)
  throws ConnectionException {
    // Created once. Later calls return the first instance and ignore their argument. If
    // construction throws, instance stays null and the next call tries again.
    if (instance == null) {
      instance = new DocumentumUcfClient(cInfo);        
    }
    return instance;
  }

  /**
   * Private constructor to build check out and viewed dirs, class loader and
   * init UCFWin32JNI.
   * 
   * @param cInfo The connection info.
   * @throws ConnectionException
   */
  private DocumentumUcfClient(DocumentumConnectionInfo cInfo) throws ConnectionException {
    try {      
      // Built from the service URL as "<service URL>/core/ucf.installer.config.xml".
      URL installerConfigURL = new URL(cInfo.getServiceURL() + "/" + "core" + "/" +
          "ucf.installer.config.xml".intern());
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("URL : " + installerConfigURL);
      }
      IInstallerContext installerContext = LauncherFactory.newInstallerContext();
      installerContext.setInstallerConfigURL(installerConfigURL);
      InstallerService service = (InstallerService)LauncherFactory.newInstallerService(installerContext);
      LauncherInfo launcherInfo = service.getLauncherInfo();
      // The client is installed only when no launcher info exists, and the info is then read
      // again. If it is still null, the call below throws, and the catch block wraps that failure.
      if (launcherInfo == null) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("No launcher info. Install");          
        }
        service.install();
        launcherInfo = service.getLauncherInfo();
      }
      launcherInfo.loadInstalls();
 
      // Every descriptor overwrites the folders, so the last one wins. With no descriptors, both
      // folders stay null.
      Enumeration configurationEnum = service.getRuntimeDescriptor().getDefaultsDescriptor()
          .getConfigurationDescriptors();
      while(configurationEnum.hasMoreElements()) {
        ConfigurationDescriptor configurationDescriptor = (ConfigurationDescriptor)configurationEnum.nextElement();
        String userDir = 
          configurationDescriptor.getOptionValue("user.dir".intern());
        // String.replace is literal, so '$' and the braces need no escaping. user.dir is expanded
        // first because the other two options refer to it. With user.home "/h",
        // "$java{user.home}/u" gives "/h/u", and "$ucf{user.dir}/co" then gives "/h/u/co".
        userDir = userDir.replace(JAVA_USER_HOME_MACRO, System.getProperty("user.home"));
        // Dir where to put checkout files
        checkoutDir = configurationDescriptor.getOptionValue("checkout.dir".intern());
        checkoutDir = checkoutDir.replace(UCF_USER_DIR_MACRO, userDir);

        viewedDir = configurationDescriptor.getOptionValue("viewed.dir".intern());
        // Dir where to put viewed read only files
        viewedDir = viewedDir.replace(UCF_USER_DIR_MACRO, userDir);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("User dir: " + userDir);
          LOGGER.debug("Checkout: " + checkoutDir);
          LOGGER.debug("Viewed: " + viewedDir);
        }
      }

      Enumeration installDescriptorsEnum = launcherInfo.getInstallsDescriptor().getInstallDescriptors();
      // With no descriptors yet, connecting installs the client, and the installs are then read
      // again so that the class loader and native library can be set up in this call.
      if (!installDescriptorsEnum.hasMoreElements()) {
        connectUcf(cInfo);
        launcherInfo.loadInstalls();
        installDescriptorsEnum = launcherInfo.getInstallsDescriptor().getInstallDescriptors();
      }
      String classPath = null;
      String libPath = null;
      // Only the first install descriptor is used.
      if (installDescriptorsEnum.hasMoreElements()) {
        InstallDescriptor installDesc = 
          (InstallDescriptor)installDescriptorsEnum.nextElement();
        if (installDesc != null) {
          JavaDescriptor p = installDesc.getJavaDescriptor();
          if (p != null) {
            classPath = p.getClassPath();
            libPath = p.getLibraryPath();        
          }
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("UCF Client Home: " + installDesc.getHome());
            LOGGER.debug("UCF Client Classpath: " + classPath);
            LOGGER.debug("UCF Client libpath: " + libPath);          
          }
        }
      }

      if (classPath != null) {
        ArrayList urls = new ArrayList();
        // Entries are split with ';' on Windows and ':' elsewhere, matching each platform's path
        // separator.
        StringTokenizer classPathTokens = new StringTokenizer(classPath, 
            PlatformDetector.isWin32() ? ";".intern() : ":".intern());
        while (classPathTokens.hasMoreTokens()) {
          String jar = classPathTokens.nextToken();
          urls.add(URLUtil.correct(new File(jar)));
        }       
        // Use no parent class loader in order to avoid confusion between internal and external classes
        final ClassLoader parentClassLoader = null;
        classLoader =  ClassLoaderFactory.getInstance().createClassLoader(parentClassLoader, (URL[]) urls.toArray(new URL[0]), 0);
        // Init UCF library
        if (libPath != null) {
          loadNativeLibrary(libPath);
        }        
      }
    } catch(Throwable t) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(t, t);
      }
      // The message is used when there is one. Otherwise the stack trace becomes the text, and it
      // is replaced by an installer hint when the failure came from InstallerService.install.
      String errorMessage = t.getMessage();
      if (errorMessage == null) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        errorMessage = "\nUnknown fatal error:\n" + sw.toString();
        if(errorMessage.contains("com.documentum.ucf.client.install.installer.impl.InstallerService.install(")) {
          errorMessage = "\nThe UCF Client installer failed. You may be using an older DFS SDK that is incompatible with your server.";
        }
      }
      throw new ConnectionException(errorMessage, t);
    }   
  }

  /**
   * Opens a UCF connection to the core URL of the server.
   * @param cInfo The connection info.
   * @throws Exception
   */
  private void connectUcf(DocumentumConnectionInfo cInfo) throws Exception {
    URL url = new URL(cInfo.getServiceURL() + "/" + "core");
    // The connection object is created only for its side effects and is not kept.
    new UcfConnection(url);   
  }

  /**
   * Loads the UCF native library on 32 bit Windows.
   * @param libPath The folder of the native library.
   * @throws Exception
   */
  private void loadNativeLibrary(String libPath) throws Exception {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Loading UCF native library from: " + libPath);
    }
    // Runs only on Windows with a JVM that does not report a 64-bit data model, including when the
    // property is absent. Elsewhere nothing is loaded.
    if (PlatformDetector.isWin32() && !"64".equals(System.getProperty("sun.arch.data.model"))) {
      final String jniClassName = "com.documentum.ucf.client.util.impl.UCFWin32JNI".intern();
      // Outside the try block, so a missing class propagates unchanged to the caller.
      final Class jniClass = classLoader.loadClass(jniClassName);
      try {
        final Method getInstance = 
          jniClass.getMethod("getInstance".intern(), new Class[] {File.class});
        // getInstance is static, hence the null target. The DLL is looked up inside libPath.
        getInstance.invoke(null, new Object[] {new File(libPath, "UCFWin32JNI.dll".intern())});
        LOGGER.debug("UCF native library loaded successfuly.");
      } catch (final Throwable t) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Failed to load UCF native library.");
        }
        LOGGER.error(t, t);

        // The cause is logged above but not chained into this exception.
        throw new ConnectionException(
            "\nCannot load the UCF client. It probably has just been deployed.\nPlease restart the application and try again.");
      }
    }
  }

  public String getCheckoutDir() {
    // Null until the constructor has read a configuration descriptor.
    return checkoutDir;
  }

  public String getViewedDir() {
    return viewedDir;
  }

  /**
   * @param id The id item.
   * @return The working path.
   * @throws ConnectionException
   */
  public String getWorkingFilePath(String id) throws ConnectionException {
    // Looks the item up under the WorkingFiles registry key.
    return getRegistryItemPath(WORKING_FILES_KEY, id);
  }

  /**
   * @param id The id item.
   * @return The view file path.
   * @throws ConnectionException
   */
  public String getViewFilePath(String id) throws ConnectionException {
    return getRegistryItemPath(VIEW_FILES_KEY, id);
  }

  /**
   * Get the registry item path.
   * 
   * @param which VIEW or WORK
   * @param id The item id.
   * @return The path from registry
   * @throws ConnectionException
   */
  private String getRegistryItemPath(String which, String id) throws ConnectionException {
    // Each call resolves ClientFactory through the isolated loader, so nothing from that loader
    // leaks into this class's signatures. This requires the class loader to have been created.
    try {
      final Class ucfClientFactoryClass = classLoader.loadClass("com.documentum.ucf.client.ClientFactory".intern());
      Method getRegistryServiceMethod = ucfClientFactoryClass.getMethod("getRegistryService".intern(), new Class[] {});
      // setAccessible lets public methods be invoked when the runtime class declaring them is not
      // public.
      getRegistryServiceMethod.setAccessible(true);
      Object registryServiceInstance = getRegistryServiceMethod.invoke(null, new Object[] {});
      Method getRegistryItemMethod = registryServiceInstance.getClass()
          .getMethod("getRegistryItem".intern(), new Class[] { String.class, String.class });
      getRegistryItemMethod.setAccessible(true);
      Object registryItem = 
        getRegistryItemMethod.invoke(registryServiceInstance, new Object[] {which, id});
      // A missing registry item yields null, not an exception.
      if (registryItem == null) {
        return null;
      }
      Method m = registryItem.getClass().getMethod("getFilePath".intern(), new Class[] {});
      m.setAccessible(true);        
      Object r = m.invoke(registryItem, new Object[] {});
      return (String)r;
    } catch (final Exception t) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(t, t);
      }
      throw new ConnectionException(t);
    } catch (final Throwable t) {
      LOGGER.error(t, t);
      throw new ConnectionException(t.getMessage());
    }
  }
}
