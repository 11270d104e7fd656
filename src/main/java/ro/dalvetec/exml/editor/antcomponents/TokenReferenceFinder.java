package ro.dalvetec.exml.editor.antcomponents;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.lexer.ant.AntPropertyLexerTokenMarker;
import ro.dalvetec.syntaxhighlight.marker.Token;

/**
 * Finds component reference tokens in text.
 */
public abstract class TokenReferenceFinder extends AbstractComponentFinder {
	/**
	 * Logger for logging.
	 */
	private static final Logger log = Logger.getLogger(TokenReferenceFinder.class.getName());

	/**
	 * If the search is a match by id.
	 */
	boolean idMatch;
	
	/**
	 * The text is lexed line by line with one marker, while absolute offsets are kept. Example:
	 * offsetLeft 100 and a first line "ab c" make the second line start at 105, counting the
	 * newline.
	 */
	@Override
	protected final boolean findComponent(ContentCompletionDocument doc, int caretOffset, String text, 
			int offsetLeft) {
		boolean identified = false;
		String[] tokens = text.split("\n");
		if (log.isDebugEnabled()) {
			log.debug("Indentifying references in text: |" + text + "|");
		}
		AntPropertyLexerTokenMarker tokenMarker = new AntPropertyLexerTokenMarker();
		tokenMarker.insertLines(0, tokens.length);
		int startOffset = offsetLeft;
		for (int i = 0; i < tokens.length; i++) {
			String val = tokens[i];

			if (log.isDebugEnabled()) {
				log.debug(" Line " + i + " - StartOffset = " + startOffset + " - text = |" + val + "|");
			}

			Token tk = tokenMarker.markTokens(val, 0);
			while (tk != null) {
				int start = startOffset + tk.offsetInLine;
				int end = start + tk.length;
				if (log.isDebugEnabled()) {
					log.debug(" Token {" + tk.id + "} - Stert = " + start + " -> End = " + end);
				}
				// Only tokens of this finder's id count. The end bound is inclusive, so a caret
				// right after the token still matches.
				if (tk.id == id() 
						&& caretOffset >= start 
						&& caretOffset <= end) {
					idMatch = false;
					identified = true;
					componentName = val.substring(tk.offsetInLine, tk.offsetInLine + tk.length);
					markPosition(doc, start, end);
					break;
				}
				tk = tk.next;
			}

			if (identified) {
				break;
			}

			// The offset advances only between lines. The + 1 accounts for the newline removed by
			// split.
			if (i < tokens.length - 1) {
				startOffset += val.length() + 1;
			}
		}

		// found is overwritten with this result, including false.
		found = identified;
		return identified;
	}

	/**
	 * Marks the reference position.
	 * 
	 * @param doc Current document.
	 * @param offset Start offset of the reference.
	 * @param end End offset of the reference.
	 */
	private void markPosition(ContentCompletionDocument doc, int offset, int end) {
		positionInfo = new DocumentPositionedInfo(0, "Component: " + componentName, systemId);
		try {
			positionInfo.setLine(doc.getLineOfOffset(offset));
			// Columns are stored as the document column plus one, for both start and end.
			positionInfo.setColumn(doc.getColumnOfOffset(offset) + 1);

			positionInfo.setEndLine(doc.getLineOfOffset(end));
			positionInfo.setEndColumn(doc.getColumnOfOffset(end) + 1);
		} catch (BadLocationException e) {
			//Log this...
			if (log.isDebugEnabled()) {
				log.debug(e, e);
			}
		}
	}
	
	/**
	 * Final, so every token-based finder uses the text lookup.
	 */
	@Override
	public final boolean allowsTextLookup() {
		return true;
	}
	
	/**
	 * Implemented by subclasses to return the <code>byte</code> id, found in the 
	 * {@link AntPropertyLexerTokenMarker}, that matches the component one is looking for:
	 * <ul><li>the property id, if looking for properties;</li>
	 * <li>The reference id, if looking for references.</li>
	 * </ul>
	 * @return The id.
	 */
	abstract byte id();
}
