package ro.dalvetec.exml;

/**
 * Lists the system properties used by Oxygen.
 */
public interface OxygenSystemProperties {
  
  /**
   * Property used to report problems for an URL.
   */
  public static final String COM_VALTEVIK_REPORT_PROBLEMS_URL = "com.valtevik.report.problems.url";

  /**
   * Disable http protocol handlers.
   */
  public static final String COM_VALTEVIK_DISABLE_HTTP_PROTOCOL_HANDLERS = "com.valtevik.disable.http.protocol.handlers";

  /**
   * Needed for ability to provide the path to the default preferences file.
   * <p> 
   * You can use an absolute path in the System property:
   * <pre>
   * -Dcom.valtevik.default.options=/home/user/user-test-options.xml
   * </pre> 
   * It should be placed in the executable:
   * <pre>
   * oxygen.exe -Dcom.valtevik.default.options=/home/user/user-test-options.xml 
   * </pre>
   */
  public static final String COM_VALTEVIK_DEFAULT_OPTIONS = "com.valtevik.default.options";
  
  /**
   * Needed for ability to provide the directory to the custom preferences directory.
   * <p> 
   * You can use an absolute path in the System property:
   * <pre>
   * -Dcom.valtevik.customOptionsDir=c:\mycustomuser\oxygen_data
   * </pre> 
   * It should be placed in the executable:
   * <pre>
   * oxygen.exe -Dcom.valtevik.customOptionsDir=c:\mycustomuser\oxygen_data 
   * </pre>
   */
  public static final String COM_VALTEVIK_CUSTOM_OPTIONS_DIR = "com.valtevik.customOptionsDir";
  
  /**
   * To be used together with the com.valtevik.default.options property. 
   * This has the meaning of a default preferences file.
   */
  public static final String COM_VALTEVIK_CUSTOM_OPTIONS_FILE_NAME = "com.valtevik.customOptionsFilename";
  
  /**
   * Needed for ability to provide the path to the .oxygen directory instead of user.home. 
   */
  public static final String COM_VALTEVIK_WINDOWS_APPLICATION_DATA_FOLDER = "com.valtevik.ApplicationDataFolder";
  
  /**
   * If language is not given we suppose that we want the default locale used.
   */
  public static final String COM_VALTEVIK_LANGUAGE = "com.valtevik.language";
    
  /**
   * Property to be used to set read-only trees.
   */
  public static final String COM_VALTEVIK_TREE_READONLY = "com.valtevik.tree.readonly";
  
  /**
   * Property to be used to set the oXygen home URL.
   */
  public static final String COM_VALTEVIK_EDITOR_HOME_URL = "com.valtevik.editor.home.url";
  
  /**
   * Property to be used to set the remote URL from which to download the list of custom frameworks.
   */
  public static final String COM_VALTEVIK_EDITOR_CUSTOM_FRAMEWORKS_URL = "com.valtevik.editor.frameworks.url";

  /**
   * Extra directory that will be visited for plugins.
   */
  public static final String COM_VALTEVIK_EDITOR_PLUGINS_DIR = "com.valtevik.editor.plugins.dir";

  /**
   * Set if the plugins warning should be shown.
   */
  public static final String COM_VALTEVIK_EDITOR_PLUGINS_SHOWWARNING = "com.valtevik.editor.plugins.showWarnings";

  /**
   * The URL location for the custom application descriptor.
   */
  public static final String COM_VALTEVIK_APP_DESCRIPTOR = "com.valtevik.app.descriptor";

  /**
   * If multiple instances of oXygen are allowed or not.
   */
  public static final String COM_VALTEVIK_MULTIPLEINSTANCES = "com.valtevik.MultipleInstances";
  
  /**
   * The location of the XEP installation.
   */
  public static final String COM_VALTEVIK_XEP_LOCATION = "com.valtevik.xep.location";
  
  /**
   * If we should show the splash (true) or not (false).
   */
  public static final String COM_VALTEVIK_SPLASH = "com.valtevik.splash";

  /**
   * Additional classpath extra directory to be taken for loading plugins.
   */
  public static final String COM_VALTEVIK_ADDITIONAL_CLASSPATH = "com.valtevik.additional.classpath";

  /**
   * Flag as being part of the Eclipse plugin.
   */
  public static final String COM_VALTEVIK_IS_ECLIPSE_PLUGIN = "com.valtevik.is.eclipse.plugin";
  
  /**
   * The location of the editor library directory.
   */
  public static final String COM_VALTEVIK_EDITOR_LIB_DIR = "com.valtevik.editor.lib.dir";
  
  /**
   * If we have this parameter set, this is the location of the administration folder for svn operations.
   */
  public static final String COM_VALTEVIK_SVNKIT_ADMIN_DIR = "svnkit.admindir";
  
  /**
   * Controls the AWT file dialog packages behaviour on Mac OS X.
   */
  public static final String MACOSX_USE_FILE_DIALOG_APACKAGES = "apple.awt.use-file-dialog-packages";
  
  /**
   * If we should do UI components tweaking on Windows to not use the XP theme.
   */
  public static final String COM_VALTEVIK_NO_XP_THEME = "com.valtevik.no.xp.theme";
  
  /**
   * This is used to check if we should use the AWT file chooser dialog when requested
   * a dialog. 
   */
  public static final String COM_VALTEVIK_IS_AWT_FILE_CHOOSER_DIALOG = "com.valtevik.is.awt.file.chooser";

  /**
   * Flag to tell oxygen to exit immediately without any confirmation and without any update/save operation for opened editors.
   */
  public static final String COM_VALTEVIK_EDITOR_EXIT_IMMEDIATELY = "com.valtevik.editor.exit.immediately";
  
  /**
   * If we should show license reminders or not.
   */
  public static final String COM_VALTEVIK_PRESENT_LICENSE_REMINDERS = "com.valtevik.present.license.reminders";
  
  /**
   * Simulates a crash for the crash reporter.
   */
  public static final String COM_VALTEVIK_SIMULATE_CRASH = "com.valtevik.simulate.crash";
  
  /**
   * Property containing the class name of the bundle descriptor which can be used by a custom built oXygen application.
   */
  public static final String COM_VALTEVIK_BUNDLE_DESCRIPTOR = "com.valtevik.bundle.descriptor";
  
  /**
   * Enables start of a process each time DITA-OT transformation is used.
   */
  public static final String COM_VALTEVIK_DITA_OT_PROCESS = "com.valtevik.dita.ot.process";
  
  /**
   * User home oXygen preferences.
   */
  public static final String COM_VALTEVIK_USER_HOME = "com.valtevik.user.home";
  
  /**
   * Property used to identify if the current oXygen version is run by Install4J
   */
  public static final String IS_INSTALL4J_LAUNCHER = "exe4j.isInstall4j";
    
  /**
   * Flag used to signal late delegation for author extensions.
   */
  public static final String COM_VALTEVIK_USE_LATE_DELEGATION_FOR_AUTHOR_EXTENSIONS = 
      "com.valtevik.use.late.delegation.for.author.extensions";
  
  /**
   * Used to set a particular stack size for the validation threads. 
   */
  public static final String COM_VALTEVIK_STACK_SIZE_FOR_VALIDATION_THREADS = 
      "com.valtevik.stack.size.validation.threads";
  
  /**
   * Flag used to Jing to skip validation of the XHTML data-* attributes. 
   */
  public static final String COM_VALTEVIK_JING_SKIP_VALIDATION_FOR_XHTML_DATA_ATTRIBUTES = 
      "com.valtevik.jing.skip.validation.xhtml.data.attrs";
  
  /**
   * Used to configure the accessibility support enabling/disabling from JVM startup.
   */
  public static final String COM_VALTEVIK_DEFAULT_JAVA_ACCESSIBILITY = "com.valtevik.default.java.accessibility";
}
