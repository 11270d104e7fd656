package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows elements that are texts as they are, without an image.
 */
public class TextLabelProvider extends LabelProvider {

  /**
   * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
   */
  @Override
  public String getText(Object element) {
    return element == null ? "" : (String) element;
  }
}
