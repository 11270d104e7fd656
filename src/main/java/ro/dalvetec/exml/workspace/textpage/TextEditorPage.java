/*
 * Adapts a TextEditor to the WSTextEditorPage interface by fetching, on each call, the editor's
 * text pane, its Swing component or its document, and forwarding to it. The page holds no text
 * state of its own beyond the editor and actions provider given at construction. Selection, caret
 * and word methods all read the pane's caret and selection; word lookups pass the caret offset to
 * WordFinder, and selectWord reuses select. Line, column and editability queries work only when
 * the pane's document implements LineDocument or EditableDocument, and otherwise fall back to 0 or
 * false.
 */
package ro.dalvetec.exml.workspace.textpage;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.LineDocument;
import ro.dalvetec.document.DocumentOffsets;
import ro.dalvetec.document.EditableDocument;
import ro.dalvetec.exml.editor.base.TextEditor;
import ro.dalvetec.exml.editor.xmleditor.text.util.WordFinder;
import ro.dalvetec.exml.view.graphics.Point;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.exml.workspace.api.editor.page.text.TextPopupMenuCustomizer;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;
import ro.dalvetec.exml.workspace.api.editor.page.text.actions.TextActionsProvider;

/**
 * XmlTextEditorPage subclasses this page and reads the protected editor field directly for its XML
 * features.
 */
public class TextEditorPage implements WSTextEditorPage {
	/**
   * Logger for logging.
   */
  private static Logger logger = Logger.getLogger(TextEditorPage.class.getName());
  
  /**
   * The parent editor.
   */
  protected final TextEditor editor;
  
  /**
   * The actions provider.
   */
  private final TextActionsProvider actionsProvider;
  

  /**
   * Constructor.
   * 
   * @param editor Parent Text editor.
   * @param actionsProvider The actions provider.
   */
  public TextEditorPage(
		  TextEditor editor, 
		  TextActionsProvider actionsProvider) {
    // Both references are kept for the page's lifetime; nothing here checks them for null, so a
    // null editor only fails on the first forwarding call.
    this.editor = editor;
    this.actionsProvider = actionsProvider;
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getTextComponent()
   */
  public Object getTextComponent(){
	  // Hands out the pane's Swing component typed as Object;
	  // getLocationRelativeToEditorFromScreen casts this same value back to java.awt.Component.
	  return editor.getTextPane().getComponent();
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getSelectedText()
   */
  public String getSelectedText(){
	  return editor.getTextPane().selectedText();
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getSelectionStart()
   */
  public int getSelectionStart() {
    return editor.getTextPane().selectionStart();
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getSelectionEnd()
   */
  public int getSelectionEnd() {
    return editor.getTextPane().selectionEnd();
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#hasSelection
   */
  public boolean hasSelection() {
    // An empty selection has equal start and end, e.g. a caret at 10 with nothing selected gives
    // 10 and 10, so this returns false.
    return editor.getTextPane().selectionStart() != editor.getTextPane().selectionEnd();
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#deleteSelection()
   */
  public void deleteSelection(){
	  // Replaces the current selection range with the empty string; when start equals end the
	  // range is empty and nothing is removed.
	  editor.getTextPane().replaceRange("",
			  						editor.getTextPane(). selectionStart(),
			  						editor.getTextPane().selectionEnd());
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#select
   */
  public void select(int startSelection, int endSelection) {
	  editor.getTextPane().selectRange( startSelection, endSelection);
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getWordAtCaret
   */
  public int[] getWordAtCaret(){
	  // Looks for the word around the current caret offset in the editor's document; the result is
	  // a two-element {start, end} array, or null when WordFinder finds no word there.
	  WordFinder.WordRange wordRange = 
		  WordFinder.findWordAt(editor.getDocument(), 
              getCaretOffset());
	  
	  if(wordRange != null ){
		  return new int[]{wordRange.start,wordRange.end};
	  }
	  return null;
  }
  
  /**
   *@see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#selectWord
   */
  public void selectWord() {
	  WordFinder.WordRange wordRange = 
		  WordFinder.findWordAt(editor.getDocument(), 
              getCaretOffset());
	  
	  // Without a word at the caret the existing selection is left unchanged.
	  if(wordRange != null ){
		  select(wordRange.start,wordRange.end);
	  }
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getCaretOffset
   */
  public int getCaretOffset(){
	  return editor.getTextPane().caretPosition();
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#setCaretPosition
   */
  public void setCaretPosition(int position){
	  editor.getTextPane().moveCaret(position);
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getLocationOnScreenAsPoint
   */
  public Point getLocationOnScreenAsPoint(int offset, int length){
	  java.awt.Point point = 
		  ((JComponent)editor.getEditorComponent()).getLocationOnScreen();
	  
	   return new Point(point.x + offset, point.y + length);
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#modelToViewRectangle
   */
  public Rectangle modelToViewRectangle(int pos){
	  // Stays null when the position is rejected, so callers get null instead of a
	  // BadLocationException.
	  Rectangle rectangle = null;
		try {
			// The AWT rectangle is in the text component's coordinates and is copied field by
			// field into the workspace Rectangle type.
			java.awt.Rectangle viewRectangle = editor.getTextPane().getComponent().modelToView(pos);
		    rectangle = new Rectangle(viewRectangle.x, viewRectangle.y,
		    		viewRectangle.width,viewRectangle.height);
		}catch(BadLocationException ble) {
		    logger.warn(ble,ble);
		}
		return rectangle;        
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#viewToModelOffset
   */
	  public int viewToModelOffset(int x, int y) {
		// Maps a point in the text component's coordinates to the closest document offset.
		return editor.getTextPane().getComponent().viewToModel(new java.awt.Point(x,y));
	}
	  
	/**
	 * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getActionsProvider()
	 */
    public TextActionsProvider getActionsProvider(){
    	return actionsProvider;
    }
    
	  /**
	   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getDocument()
	   */
	  public Document getDocument() {
    return editor.getDocument();
  }

	  
	  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getXMLSchemaManager()
   */
  public WSTextXMLSchemaManager getXMLSchemaManager(){
    // The plain-text page offers no schema manager; XmlTextEditorPage overrides this for XML
    // editors.
    return null;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#beginCompoundUndoableEdit()
   */
  public void beginCompoundUndoableEdit() {
    // Forwarded to the pane; endCompoundUndoableEdit closes the compound edit on the same pane.
    editor.getTextPane().beginCompoundEdit();
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#endCompoundUndoableEdit()
   */
  public void endCompoundUndoableEdit() {
    editor.getTextPane().endCompoundEdit();
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#setEditable(boolean)
   */
  public void setEditable(boolean editable){
	  javax.swing.text.Document doc = editor.getTextPane().getDocument();
    // Documents that are not EditableDocument are left unchanged; the second argument, true, is
    // passed through and its meaning is defined by EditableDocument.
    if(doc instanceof EditableDocument){ 
        ((EditableDocument)doc).setEditable(editable, true);
    }
  }
  

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#isEditable()
   */
  public boolean isEditable(){
    // Defaults to false, so a document that is not an EditableDocument reports itself as not
    // editable.
    boolean isEditable = false;
    javax.swing.text.Document doc = editor.getTextPane().getDocument();
    if(doc instanceof EditableDocument){
        isEditable = ((EditableDocument)doc).isEditable();
    }
    return isEditable;
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getStartEndOffsets(DocumentPositionedInfo)
   */
  public int[] getStartEndOffsets(DocumentPositionedInfo info) throws BadLocationException {
    // Resolves the positioned info against the editor's document into start and end offsets,
    // passing true through to DocumentOffsets.
    return DocumentOffsets.getOffsets(editor.getDocument(), info, true);
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getLineOfOffset(int)
   */
  public int getLineOfOffset(int offset) throws BadLocationException {
    // Returns 0 when the document is not a LineDocument, which callers cannot tell apart from a
    // real 0 result; the column and line-offset methods below follow the same fallback.
    int line = 0;
    javax.swing.text.Document doc = editor.getTextPane().getDocument();
    if(doc instanceof LineDocument) {
      line = ((LineDocument)doc).getLineOfOffset(offset);
    }
    return line;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getColumnOfOffset(int)
   */
  public int getColumnOfOffset(int offset) throws BadLocationException {
    int column = 0;
    javax.swing.text.Document doc = editor.getTextPane().getDocument();
    if(doc instanceof LineDocument) {
      column = ((LineDocument)doc).getColumnOfOffset(offset);
    }
    return column;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getOffsetOfLineStart(int)
   */
  public int getOffsetOfLineStart(int line) throws BadLocationException {
    int offset = 0;
    javax.swing.text.Document doc = editor.getTextPane().getDocument();
    if(doc instanceof LineDocument) {
      offset = ((LineDocument)doc).getOffsetOfLineStart(line);
    }
    return offset;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getOffsetOfLineEnd(int)
   */
  public int getOffsetOfLineEnd(int line) throws BadLocationException {
    int offset = 0;
    javax.swing.text.Document doc = editor.getTextPane().getDocument();
    if(doc instanceof LineDocument) {
      offset = ((LineDocument)doc).getOffsetOfLineEnd(line);
    }
    return offset;
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getLocationRelativeToEditorFromScreen
   */
	 public Point getLocationRelativeToEditorFromScreen(int x, int y){	
			// Converts screen coordinates to coordinates relative to the text component, e.g.
			// screen point (500, 300) with the component at (100, 50) gives (400, 250); AWT's
			// getLocationOnScreen throws IllegalComponentStateException if the component is not
			// showing.
			java.awt.Point point = 
				((java.awt.Component)getTextComponent()).getLocationOnScreen();
		    return new Point(x-point.x, y-point.y);
		  }
	 
	 /**
		 * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#addPopUpMenuCustomizer(TextPopupMenuCustomizer)
		 */
		public void addPopUpMenuCustomizer(TextPopupMenuCustomizer customizer) {
			// The editor keeps the customizers; the page only forwards additions and removals.
			editor.addPopUpMenuCustomizer(customizer);
		}
		
		/**
		 * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#removePopUpMenuCustomizer(TextPopupMenuCustomizer)
		 */
	  public void removePopUpMenuCustomizer(TextPopupMenuCustomizer customizer) {
			editor.removePopUpMenuCustomizer(customizer);
	  }
}
