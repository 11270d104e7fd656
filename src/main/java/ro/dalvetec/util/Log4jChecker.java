package ro.dalvetec.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Makes sure Log4j writes somewhere.
 */
public class Log4jChecker {

  /**
   * When no Log4j configuration was loaded (the root logger has no appender), logs warnings and
   * errors to the console.
   */
  public static void checkLog4j() {
    Logger root = Logger.getRootLogger();
    if (!root.getAllAppenders().hasMoreElements()) {
      BasicConfigurator.configure();
      root.setLevel(Level.WARN);
    }
  }
}
