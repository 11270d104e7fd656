package ro.dalvetec.svn.files;

import java.io.File;
import java.nio.file.Paths;

/**
 * Paths typed by the user.
 */
public class PathUtils {

  /**
   * Normalizes a typed path: trims it, uses the platform's separator and drops the "." and ".."
   * segments and a trailing separator.
   *
   * @param path The path.
   * @return The normalized path.
   */
  public static String normalizePath(String path) {
    String platformPath = path.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
    return Paths.get(platformPath).normalize().toString();
  }
}
