package ro.dalvetec.exml.editor.antcomponents;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.ecss.extensions.api.link.CannotRecognizeIDException;
import ro.dalvetec.exml.editor.componentfinder.ComponentFinder;
import ro.dalvetec.exml.editor.finders.Finder;
import ro.dalvetec.outline.TokenItem;
import ro.dalvetec.outline.TokenOutline;

/**
 * Superclass for all component finders.
 */
public abstract class AbstractComponentFinder extends ComponentFinder {

	/**
	 * Logger for logging.
	 */
	private static final Logger log = Logger.getLogger(AbstractComponentFinder.class.getName());
	
	/**
	 * Target component type.
	 */
	public static final String targetType = "Target";
	
	/**
	 * Property component type.
	 */
	public static final String propertyType = "Property";
	
	/**
	 * Reference component type.
	 */
	public static final String referenceType = "Reference";
	
	/**
	 * Project component type.
	 */
	public static final String projectType = "Project";
	
	/**
	 * Does nothing here; the shown subclasses do their work in identifyInTag.
	 */
	@Override
	protected void processTokenItem(
			final TokenItem ti,
			final ContentCompletionDocument doc) throws BadLocationException {		
	}
	
	/**
	 * Tag-based identification runs first. The text between tokens is searched only when it fails
	 * and the subclass allows text lookup.
	 */
	@Override
	public boolean identify(
			final Context context,
			final ContentCompletionDocument doc,
			final int caretOffset,
			final String textToAnalyze,
			final Finder.Info info) throws CannotRecognizeIDException {
		boolean identified = super.identify(context, doc, caretOffset, textToAnalyze, info);
		if (!identified && allowsTextLookup()) {
			identified = identifyComponent(doc, caretOffset);
		}
		
		return identified;
	}

	/**
	 * Identifies a component within the text between two XML tokens.
	 * 
	 * @param doc Current document.
	 * @param caretOffset The offset of the caret.
	 * 
	 * @return <code>true</code> if it was a complete identification.
	 */
	private boolean identifyComponent(ContentCompletionDocument doc, int caretOffset) {
		boolean identified = false;

		TokenOutline outline = doc.getTokenOutline();
		try {
			int caretLine = doc.getLineOfOffset(caretOffset);
			int caretCol = doc.getColumnOfOffset(caretOffset);
			if (log.isDebugEnabled()) {
				log.debug("Identify components in text at caret: {L=" + caretLine + "; C=" + caretCol + "}");
			}
			// A value of -1 means the offset could not be mapped, so the text lookup is skipped.
			if (caretLine != -1 && caretCol != -1) {
				TokenItem tiLeft = outline.getTokenAt(caretLine, caretCol);
				if (log.isDebugEnabled()) {
					log.debug("Token from the left of the caret: " + tiLeft);
				}
				if (tiLeft != null) {
					int tiLeftType = tiLeft.getType();
					// Token types excluded from the text lookup
					if (tiLeftType != 1 
							&& tiLeftType != 7
							&& tiLeftType != 9) {
						// The token line is shifted by one before asking the document for the line
						// start. offsetLeft becomes the end of the left token, e.g. a token at
						// column 4 of length 6 ends at line start + 10.
						int offsetLeft = doc.getOffsetOfLineStart(tiLeft.getLine() + 1) + tiLeft.getColumn();
						offsetLeft += tiLeft.getLength();
						// Both bounds are strict, so a caret sitting on a token boundary never
						// triggers the text lookup.
						if (caretOffset > offsetLeft) {
							TokenItem tiRight = outline.getNextToken(tiLeft);
							if (log.isDebugEnabled()) {
								log.debug("Token from the right of the caret: " + tiRight);
							}
							if (tiRight != null) {

								int offsetRight = doc.getOffsetOfLineStart(tiRight.getLine() + 1) + tiRight.getColumn();
								if (caretOffset < offsetRight) {
									// offsetLeft is passed on so subclasses can map positions in
									// the text back to document offsets.
									String textToIdentify = doc.getText(offsetLeft, offsetRight - offsetLeft);
									if (textToIdentify != null && !textToIdentify.isEmpty()) {
										identified = findComponent(doc, caretOffset, textToIdentify, offsetLeft);
									}
								}
							}
						}
					}
				}
			}
		} catch (BadLocationException e) {
			if (log.isDebugEnabled()) {
				log.debug(e, e);
			}
		}

		return identified;
	}

	/**
	 * Called by {@link #identifyComponent(ContentCompletionDocument, int)} to identify the component(s) in text.
	 *  
	 * @param doc Current document.
	 * @param caretOffset The offset of the caret.
	 * @param text Text to analyze.
	 * @param startOffset The text start offset.
	 * @return <code>true</code> if it was a complete identification.
	 */
	protected boolean findComponent(ContentCompletionDocument doc, int caretOffset, String text,
			int startOffset) {
		// Finds nothing by default; TokenReferenceFinder overrides this.
		return false;
	}
	
	/**
	 * The 'allowsTextLookup()' methods must be implemented.
	 * 
	 * @return <code>true</code> to allow text lookup, <code>false</code> otherwise.
	 */
	public abstract boolean allowsTextLookup();
	
	/**
	 * If a text is not blank.
	 * 
	 * @param text Text to check.
	 * 
	 * @return <code>true</code> if is not blank and not <code>null</code>.
	 */
	protected boolean isNonBlank(String text) {
		// Whitespace-only text counts as blank.
		return text != null && !text.trim().isEmpty();
	}
}
