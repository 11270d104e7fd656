package ro.dalvetec.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File system operations.
 */
public class FileSystemUtil {

  /**
   * @param fileName The file name.
   * @return The text after the last dot, or <code>null</code> when the name has no dot.
   */
  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot == -1 ? null : fileName.substring(dot + 1);
  }

  /**
   * Copies a file, replacing the destination.
   * 
   * @param source The file to copy.
   * @param destination The copy.
   * @param preserveLastModified <code>true</code> to give the copy the time of the source.
   * @throws IOException If the copy fails.
   */
  public static void copyFile(File source, File destination, boolean preserveLastModified)
      throws IOException {
    Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    if (preserveLastModified) {
      destination.setLastModified(source.lastModified());
    }
  }

  /**
   * @param basePath The folder the result is relative to.
   * @param path The path to express.
   * @return The path relative to the base folder, with ".." where it leaves it; the path itself
   * when the two have no common root.
   */
  public static String getRelativePath(String basePath, String path) {
    Path base = Paths.get(basePath);
    Path target = Paths.get(path);
    String relative = path;
    if (base.getRoot() != null && base.getRoot().equals(target.getRoot())) {
      relative = base.relativize(target).toString();
    }
    return relative;
  }
}
