package ro.dalvetec.exml;

/**
 * Holds the version information instance.
 */
public class VersionSingleton {
  
  /**
   * The instance.
   */
  private static VersionInterface instance;
  
  /**
   * Set the instance.
   * 
   * @param instance The version instance to set.
   */
  public static void setInstance(VersionInterface instance) {
    // Setting null makes the next getInstance try the reflective load again.
    VersionSingleton.instance = instance;
  }
  
  /**
   * Get the instance.
   * 
   * @return The instance
   */
  public static VersionInterface getInstance() {
    // While instance is null, every call retries the load; a value from setInstance is returned as
    // is.
    if (instance == null) {
      try {
        // Any Throwable, including a missing class, is caught here and instance stays null.
        instance = (VersionInterface) Class.forName("ro.dalvetec.exml.Version").getDeclaredConstructor(
            (Class[]) null).newInstance((Object[]) null);
      } catch (Throwable e) {
        // There is no ro.dalvetec.exml.Version, so wait for someone to call setInstance
    	  e.printStackTrace();
      }
    }
    return instance;
  }

}
