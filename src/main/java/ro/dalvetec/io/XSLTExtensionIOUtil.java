package ro.dalvetec.io;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.util.BasicURLUtil;

/**
 * I/O operations.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class XSLTExtensionIOUtil {
	/**
	 * Obtain the cannonical file from the given <b>fileLocation</b> and write
	 * the file in the same relative position against outputBaseFolder taking
	 * in consideration the given base dir against the file location
	 * 
	 * @param baseDir A folder taken in consideration when the fileLocation is
	 * specified relative to certain location in order to have that relative
	 * context kept also for the output folder
	 * @param fileLocation the given file to copy
	 * @param outputFolder the folder with output 
	 * @param outputFolderName name of the output subfolder used for files outside the base dir
	 * 
	 * @return the relative path of the 'copied file' (copiedFile) relative to
	 * outputBaseFolder
	 * 
	 * @throws IOException If the input or output locations cannot be used.
	 */
	public static String copyFile(String baseDir, String fileLocation, String outputFolder, String outputFolderName) throws IOException{
		// Passes false, so the file is actually copied.
		return copyFile(baseDir, fileLocation, outputFolder, outputFolderName, false);
	}
      
	/**
	 * Copy file function.
	 * 
	 * @param baseDir the base folder of relative file locations
	 * @param fileLocation the given file to copy
	 * @param outputFolder the folder with output
	 * @param outputFolderName name of the output subfolder used for files outside the base dir
	 * @param locationOnly true if it has only to be calculated the output location 
	 * without copying the file
	 * @return the path of the copied file relative to the output folder
	 * @throws IOException If the input or output locations cannot be used.
	 */
	public static String copyFile(String baseDir, String fileLocation, String outputFolder, String outputFolderName, boolean locationOnly) throws IOException{
		// A null or empty location returns "" without touching the file system.
		String localFileLocation = "";
		if(fileLocation != null && !("".equals(fileLocation))){
			try {
				// A location that parses as a URL must use the file protocol, otherwise an
				// unchecked IllegalArgumentException is thrown. Strings that are not URLs are
				// treated as paths.
				URL fileURL = new URL(fileLocation);
				if ("file".equals(fileURL.getProtocol())) {
					File absoluteFileFromFileUrl = BasicURLUtil.getCanonicalFileFromFileUrl(fileURL);
					fileLocation = absoluteFileFromFileUrl.toString();
				}else{
					throw new IllegalArgumentException("Only local resources are supported: " + fileLocation);
				}
			} catch (MalformedURLException e) {
				fileLocation = BasicURLUtil.uncorrect(fileLocation);
			}
			// The base folder must exist even when the file location is absolute.
			File baseDirFile = new File(baseDir).getCanonicalFile();
			if(!baseDirFile.exists()){
				throw new IOException("Input base folder does not exist: " + baseDirFile);
			}
			File localFile = new File(fileLocation);
			// Relative locations are resolved against the base folder, not the working directory.
			if(!localFile.isAbsolute()){
				localFile = new File(baseDirFile, fileLocation);
			}
			localFile = localFile.getCanonicalFile();
			File fileBaseOutputFolder = new File(outputFolder).getCanonicalFile();
			// When the input is missing, a location that already resolves inside the output folder
			// is returned unchanged, without slash or space normalisation.
			if(!localFile.exists()){
				//Input file does not exist.
				//First see if the file location already a relative one.
				File file = new File(fileBaseOutputFolder, fileLocation).getCanonicalFile();
				if(file.exists()){
					return fileLocation;
				} 
				
				throw new IOException("Input file does not exist: " + localFile);
			}
			String fileRelativeToBaseDir = null;
			String localFileAsString = localFile.toString();
			String pathString = baseDirFile.toString();
			// The prefix test takes the separator too, so a sibling folder such as /a/bc is outside
			// /a/b. The +1 skips the separator, e.g. base /a/b and file /a/b/c/d.xsl give c/d.xsl.
			if(localFileAsString.startsWith(pathString + File.separator)){
				fileRelativeToBaseDir = localFileAsString.substring(pathString.length() + 1);
			}else{
				// Files outside the base folder go into the named subfolder. A hash of the full
				// path is added so that same-named files from different folders do not collide.
				fileRelativeToBaseDir = outputFolderName + "/" + XSLTExtensionIOUtil.composeFileName(localFile);
			}
			// The normalised path is used both for the file on disk and as the return value, so
			// the two always match.
			fileRelativeToBaseDir = fileRelativeToBaseDir.replace('\\', '/').replace(' ', '_');
			File toCopyFile = new File(fileBaseOutputFolder, fileRelativeToBaseDir).getCanonicalFile();
			File copiedTempFileParentFolder = toCopyFile.getParentFile();
			// Parent folders are created even when locationOnly is true and nothing gets copied.
			if(!copiedTempFileParentFolder.exists()){
				boolean copiedFileDirsCreated = copiedTempFileParentFolder.mkdirs();
				if(!copiedFileDirsCreated){
					throw new IOException("Could not create output folder: " + copiedTempFileParentFolder);
				}
			}
			// An existing target is never overwritten. A true flag only computes the location.
			if(!toCopyFile.exists() && !locationOnly){
				FileSystemUtil.copyFile(localFile, toCopyFile, true);
			}
			localFileLocation = fileRelativeToBaseDir;
		}
		return localFileLocation;
	}

	/**
	 * Compose the filename based on the file path hashcode placed after an
	 * underscore before the extension. For example:
	 * 
	 *  "e:\\ja va\\test101.erl" --&gt; "test101_530980968.erl"
	 *  
	 * @param localFile the local file
	 * @return the composed file name with hashcode based on the path of the 
	 * given file
	 */
	static String composeFileName(File localFile){
		String fileName = localFile.getName();
        // Without a dot the whole name is the stem and the extension is empty, e.g. "notes"
        // becomes "notes_" plus the hash. ".project" becomes "_" plus the hash plus ".project".
        int lastIndexOf = fileName.lastIndexOf(".");
        if(lastIndexOf < 0){
        	lastIndexOf = fileName.length();
        }
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(fileName.substring(0, lastIndexOf))
        			   .append("_")
        			   .append(Math.abs(localFile.toString().hashCode()))
        			   .append(fileName.substring(lastIndexOf));
		return fileNameBuilder.toString();
	}	

	/**
	 * Get the path of a file given relative to a document, expressed relative
	 * to the folder of the base directory URL.
	 * 
	 * @param baseDirURL Base directory URL.
	 * @param parentURL Parent URL of the document referencing the other document.
	 * @param relativePath Relative path to the file or folder.
	 * @return Path to the file or folder relative to the folder of the base directory URL.
	 * 
	 * @throws IOException Can not obtain the file path.
	 */
	public static String getAbsolutePath(String baseDirURL, String parentURL, String relativePath) throws IOException{
		// relativePath is resolved against the folder that holds the referencing document.
		File absFileFromFileUrl = BasicURLUtil.getAbsoluteFileFromFileUrl(new URL(parentURL));
		File newFile = new File(absFileFromFileUrl.getParentFile(), relativePath).getCanonicalFile();
		
		URL baseURL = new URL(baseDirURL);
		absFileFromFileUrl = BasicURLUtil.getAbsoluteFileFromFileUrl(baseURL);

		// The parent of the file named by baseDirURL is used, so the URL of a file inside the base
		// folder gives paths relative to that folder.
		String relativePath2 = FileSystemUtil.getRelativePath(absFileFromFileUrl.getParentFile().toString(), newFile.toString());
		relativePath2 = relativePath2.replace('\\', '/');
		return relativePath2;
	}
	
	/**
	 * Extracts the string before the last SPACE (" ") or the last dot ("."),
	 * whichever comes later.
	 * 
	 * @param input The given input.
	 * 
	 * @return The substring before the last space or dot.
	 */
	public static String getSubstringBeforeLastSpaceOrDot(String input){
		// Whichever separator comes later wins: "v1.0 beta" gives "v1.0" and "a b.c" gives "a b".
		// Input with neither is returned unchanged.
		int space = input.lastIndexOf(" ");
		int dot = input.lastIndexOf(".");
		String result = null;
		if(space < 0 && dot < 0){
			result = input;
		}else{
			if(space > dot){
				result = input.substring(0, space);
			}else{
				result = input.substring(0, dot);
			}
		}
		return result;
	}

}
