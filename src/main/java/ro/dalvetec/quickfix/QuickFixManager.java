package ro.dalvetec.quickfix;

import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;

/**
 * Applies the quick fixes: finds the editor of a fix's document, makes the fix's edits as one
 * change, then clears the fixes the change made stale. The program installs its manager, which
 * knows its editors.
 */
public abstract class QuickFixManager {
  /**
   * The installed manager.
   */
  private static QuickFixManager instance;

  /**
   * @return The installed manager, null before one is installed.
   */
  public static synchronized QuickFixManager getInstance() {
    return instance;
  }

  /**
   * @param manager The manager the program applies its fixes with.
   */
  public static synchronized void setInstance(QuickFixManager manager) {
    instance = manager;
  }

  /**
   * Applies a fix in the editor of its document.
   *
   * @param fix The fix.
   * @param activePage The page of the editor the fix is made in.
   */
  public void applyQuickFix(QuickFix fix, String activePage) {
    XmlEditorOperations xmlEditor = getXmlEditor(fix.getSystemID(), activePage);
    if (xmlEditor != null) {
      xmlEditor.beginCompoundEdit();
      try {
        fix.apply(xmlEditor);
      } finally {
        xmlEditor.endCompoundEdit();
      }
      clearQuickFixes(xmlEditor);
    }
  }

  /**
   * Finds the editor of a document, opening it when it is not open.
   *
   * @param systemID The system ID of the document.
   * @param activePage The page of the editor to show.
   * @return The editor, null when there is none that makes XML edits.
   */
  protected abstract XmlEditorOperations getXmlEditor(String systemID, String activePage);

  /**
   * Clears the fixes of the errors of an editor's document, which an edit made stale.
   *
   * @param xmlEditor The editor.
   */
  protected abstract void clearQuickFixes(XmlEditorOperations xmlEditor);
}
