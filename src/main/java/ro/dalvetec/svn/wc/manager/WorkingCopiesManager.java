package ro.dalvetec.svn.wc.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.exml.options.Options;

/**
 * The working copies the SVN client knows and the current one, the one its working copy view
 * shows. Both are kept in the options, so they last across runs.
 */
public class WorkingCopiesManager {
  /**
   * Options key of the working copies: an array of folder paths.
   */
  static final String WORKING_COPIES_KEY = "svn.working.copies";
  /**
   * Options key of the current working copy's folder path.
   */
  static final String CURRENT_WORKING_COPY_KEY = "svn.current.working.copy";
  /**
   * The folder paths of the working copies.
   */
  private final List<String> workingCopies = new ArrayList<String>();
  /**
   * The folder path of the current working copy, <code>null</code> for none.
   */
  private String currentWorkingCopy;

  /**
   * Constructor. Loads the working copies from the options.
   */
  WorkingCopiesManager() {
    Options options = Options.getInstance();
    Object stored = options.getObjectProperty(WORKING_COPIES_KEY);
    if (stored instanceof String[]) {
      workingCopies.addAll(Arrays.asList((String[]) stored));
    }
    currentWorkingCopy = options.getStringProperty(CURRENT_WORKING_COPY_KEY);
  }

  /**
   * @return The folder paths of the working copies.
   */
  public synchronized String[] getWorkingCopies() {
    return workingCopies.toArray(new String[workingCopies.size()]);
  }

  /**
   * @return The folder path of the current working copy, <code>null</code> for none.
   */
  public synchronized String getCurrentWorkingCopy() {
    return currentWorkingCopy;
  }

  /**
   * Replaces the working copies and saves them in the options.
   *
   * @param workingCopies      The folder paths of the working copies.
   * @param currentWorkingCopy The folder path of the current working copy, <code>null</code> for
   *                           none.
   */
  public synchronized void setWorkingCopies(List<String> workingCopies, String currentWorkingCopy) {
    this.workingCopies.clear();
    this.workingCopies.addAll(workingCopies);
    this.currentWorkingCopy = currentWorkingCopy;
    Options options = Options.getInstance();
    options.setObjectProperty(WORKING_COPIES_KEY, getWorkingCopies());
    options.setStringProperty(CURRENT_WORKING_COPY_KEY, currentWorkingCopy);
  }

  /**
   * Adds a working copy, when not already known, and makes it the current one.
   *
   * @param workingCopy The folder path of the working copy.
   */
  public synchronized void addWorkingCopy(String workingCopy) {
    List<String> newList = new ArrayList<String>(workingCopies);
    if (!newList.contains(workingCopy)) {
      newList.add(workingCopy);
    }
    setWorkingCopies(newList, workingCopy);
  }
}
