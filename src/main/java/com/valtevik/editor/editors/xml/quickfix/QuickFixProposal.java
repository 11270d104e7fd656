package com.valtevik.editor.editors.xml.quickfix;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.quickfix.QuickFix;
import ro.dalvetec.quickfix.QuickFixManager;

/**
 * Quick fix or quick assist proposal.
 * 
 * 
 */
public class QuickFixProposal implements ICompletionProposal {
  /**
   * The quick fix.
   */
  private QuickFix fix;
  /**
   * Image Provider.
   */
  private QuickFixIconProvider iconProvider;

  /**
   * Constructor.
   * 
   * @param fix The quick fix.
   * @param iconProvider The icon provider.
   */
  public QuickFixProposal(QuickFix fix, QuickFixIconProvider iconProvider) {
    this.fix = fix;
    this.iconProvider = iconProvider;
  }

  /**
   * Run the fix.
   * 
   * @param document The document.
   */
  @Override
  public void apply(IDocument document) {
    // The document argument is ignored. The fix is applied through the shared QuickFixManager
    // instance.
    QuickFixManager.getInstance().applyQuickFix(fix, "Text");
  }

  /**
   * Unused method.
   */
  @Override
  public Point getSelection(IDocument document) {
    // Returning null leaves the selection unchanged after the fix is applied.
    return null;
  }

  /**
   * Retrieves the fix preview.
   */
  @Override
  public String getAdditionalProposalInfo() {
    // Add preview result for judging this quick assist.
    StringBuilder previewBuilder = new StringBuilder();
    // If the preview is null, StringBuilder appends the text "null".
    previewBuilder.append(fix.getPreview());

    return previewBuilder.toString();
  }

  /**
   * Retrieves the fix message.
   */
  @Override
  public String getDisplayString() {
    return fix.getDescription();
  }

  /**
   * Retrieves the icon.
   */
  @Override
  public Image getImage() {
    // The icon comes from the provider, so its lifetime is managed there and not by this proposal.
    return iconProvider.getImage(fix.getType());
  }

  /**
   * Unused method.
   */
  @Override
  public IContextInformation getContextInformation() {
    // No context information is shown for quick fixes.
    return null;
  }
}
