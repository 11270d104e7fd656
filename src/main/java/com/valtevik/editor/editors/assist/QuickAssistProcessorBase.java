package com.valtevik.editor.editors.assist;

import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;

/**
 * The base of the plug-in's quick assist processors, which the editors install on their viewer.
 */
public abstract class QuickAssistProcessorBase implements IQuickAssistProcessor {

  /**
   * @param context The context of the quick assist: the viewer and the caret offset.
   * @return The offsets of the annotations the applied proposal removes, null for none.
   */
  public abstract int[] computeAnnotationDeletionPositions(IQuickAssistInvocationContext context);
}
