package ro.dalvetec.svn.wc.merge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;

import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.svn.util.SvnUtil;

/**
 * Resolves the conflicts that an SVN operation leaves in the working copy. Given by
 * {@link ro.dalvetec.svn.SvnContext#getResolver()}: it opens the local, base and incoming
 * versions of a conflicted file in the external diff application set on the SVN diff options
 * page.
 */
public class ConflictResolver {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(ConflictResolver.class.getName());

  /**
   * Opens the three versions of a conflicted file in the external diff application.
   *
   * @param localFile The local file, which the application edits.
   * @param baseFile The base (common ancestor) version.
   * @param incomingFile The incoming version.
   * @param baseRevision The revision of the base version, <code>null</code> when unknown.
   * @param waitFor <code>true</code> to wait until the application ends.
   * @throws SVNException When no external diff application is set, or it cannot be started.
   */
  public void resolve(File localFile, File baseFile, File incomingFile, String baseRevision,
      boolean waitFor) throws SVNException {
    Options options = Options.getInstance();
    String commandLine = options.getStringProperty("svn.external.comparator.path");
    if (!options.getBooleanProperty("svn.use.external.diff.application")
        || commandLine == null || commandLine.trim().isEmpty()) {
      throw new SVNException(SVNErrorMessage.create(SVNErrorCode.UNKNOWN,
          MessagesProvider.getMessages().getTranslation("No_external_diff_application")));
    }
    List<String> command = buildCommand(commandLine, localFile, baseFile, incomingFile);
    if (logger.isDebugEnabled()) {
      logger.debug("Resolving against base revision " + baseRevision + ": " + command);
    }
    try {
      Process process = new ProcessBuilder(command).inheritIO().start();
      if (waitFor) {
        process.waitFor();
      }
    } catch (IOException e) {
      throw new SVNException(SVNErrorMessage.create(SVNErrorCode.EXTERNAL_PROGRAM,
          "Cannot start " + command.get(0) + ": " + e.getMessage()), e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Makes the command that opens the three files. The command line is the application's path,
   * which may hold spaces, then its arguments, where the file parameters of {@link SvnUtil} stand
   * for the files; without arguments, the files follow in the order of
   * {@link SvnUtil#getDiffArgumentsSuffix()}.
   *
   * @param commandLine The command line set in the options.
   * @param localFile The local file.
   * @param baseFile The base file.
   * @param incomingFile The incoming file.
   * @return The command and its arguments.
   */
  static List<String> buildCommand(String commandLine, File localFile, File baseFile, File incomingFile) {
    String line = commandLine.trim();
    int firstParam = line.indexOf("${");
    String program = firstParam == -1 ? line : line.substring(0, firstParam).trim();
    String arguments = firstParam == -1 ? SvnUtil.getDiffArgumentsSuffix().trim() : line.substring(firstParam);
    List<String> command = new ArrayList<String>();
    if (new File(program).isFile()) {
      command.add(program);
    } else {
      command.addAll(Arrays.asList(program.split("\\s+")));
    }
    for (String argument : arguments.split("\\s+")) {
      command.add(argument.replace(SvnUtil.LOCAL_FILE_PARAM, localFile.getAbsolutePath())
          .replace(SvnUtil.BASE_FILE_PARAM, baseFile.getAbsolutePath())
          .replace(SvnUtil.INCOMING_FILE_PARAM, incomingFile.getAbsolutePath()));
    }
    return command;
  }
}
