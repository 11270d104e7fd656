/*
 * Returns the text between the first <tag> and the first </tag> of a string, or an empty string
 * when either is missing; "<b>x</b>" with tag b gives x.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.docs;

/**
 * Extracts content of a tag
 */
public class TagContent {

	public static String extractTagContent(String source, String tagName){
		String extractedText = "";
		String startTag = "<"+tagName+">";
		String endTag = "</"+tagName+">";
		int startTagIndex = source.indexOf(startTag);
		int endTagIndex = source.indexOf(endTag);
		if(startTagIndex != -1 && endTagIndex != -1){
			extractedText = source.substring(0, endTagIndex).substring(startTagIndex + startTag.length());
		}
		return extractedText;
	}

}
