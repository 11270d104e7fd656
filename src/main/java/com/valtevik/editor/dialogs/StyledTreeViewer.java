package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * A tree viewer whose cells a {@link StyledTreeLabelProvider} styles and paints.
 */
public class StyledTreeViewer extends TreeViewer {

  /**
   * @param tree The tree, with its columns.
   */
  public StyledTreeViewer(Tree tree) {
    super(tree);
  }

  /**
   * @return The width available to the columns.
   */
  public int getWidth() {
    return getTree().getClientArea().width;
  }

  /**
   * @see org.eclipse.jface.viewers.ColumnViewer#setLabelProvider(org.eclipse.jface.viewers.IBaseLabelProvider)
   */
  @Override
  public void setLabelProvider(IBaseLabelProvider labelProvider) {
    super.setLabelProvider(labelProvider);
    if (labelProvider instanceof StyledTreeLabelProvider) {
      ((StyledTreeLabelProvider) labelProvider).viewer = this;
      OwnerDrawLabelProvider.setUpOwnerDraw(this);
    }
  }
}
