package ro.dalvetec.svn.wc.merge.ui;

import java.io.File;

/**
 * A file a merge left in conflict, with the files SVN wrote beside it and the resolution chosen.
 */
public class ConflictItem {
  /**
   * Not resolved.
   */
  public static final int UNRESOLVED = 0;
  /**
   * The local version of the file as it was before the merge.
   */
  private final File file;
  /**
   * The base (common ancestor) version.
   */
  private final File baseFile;
  /**
   * The incoming version.
   */
  private final File incomingFile;
  /**
   * The conflicted file of the working copy.
   */
  private final File localFile;
  /**
   * The resolution chosen: {@link #UNRESOLVED}, 1 to keep the incoming version, 2 to keep the
   * outgoing (local) version, 3 when the file was edited.
   */
  private int resolution = UNRESOLVED;

  /**
   * @param file The local version of the file as it was before the merge.
   * @param baseFile The base (common ancestor) version.
   * @param incomingFile The incoming version.
   * @param localFile The conflicted file of the working copy.
   */
  public ConflictItem(File file, File baseFile, File incomingFile, File localFile) {
    this.file = file;
    this.baseFile = baseFile;
    this.incomingFile = incomingFile;
    this.localFile = localFile;
  }

  /**
   * @return The local version of the file as it was before the merge.
   */
  public File getFile() {
    return file;
  }

  /**
   * @return The base (common ancestor) version.
   */
  public File getBaseFile() {
    return baseFile;
  }

  /**
   * @return The incoming version.
   */
  public File getIncomingFile() {
    return incomingFile;
  }

  /**
   * @return The conflicted file of the working copy.
   */
  public File getLocalFile() {
    return localFile;
  }

  /**
   * @return The resolution chosen, {@link #UNRESOLVED} for none.
   */
  public int getResolution() {
    return resolution;
  }

  /**
   * @param resolution The resolution chosen.
   */
  void setResolution(int resolution) {
    this.resolution = resolution;
  }
}
