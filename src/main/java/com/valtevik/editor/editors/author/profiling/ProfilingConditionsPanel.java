package com.valtevik.editor.editors.author.profiling;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.ecss.conditions.ConditionsContext;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ui.theme.ColorTheme;

/**
 * This panel displays all the profiling conditions and allows the user to select condition values.
 * 
 */
public class ProfilingConditionsPanel extends ScrolledComposite {
  
  /**
   * <code>true</code> if a conflict was found in any of the rows.
   */
  private boolean conflictFound = false;
  /**
   * List of ConditionRow.
   */
  private List<ConditionRow> rows = new ArrayList<ConditionRow>();
  
  /**
   * Constructor.
   * 
   * @param parent The parent composite.
   * @param conditions Profiling conditions.
   * @param conditionsContext The context used to compute values for the conditions.
   * @param conditionSetName The name of the profiling set.
   */
  public ProfilingConditionsPanel(
  		Composite parent, List<ProfileConditionInfoPO> conditions,
      ConditionsContext conditionsContext, String conditionSetName) {
    super(parent, SWT.V_SCROLL | SWT.H_SCROLL);

    // The content is laid out again on each vertical scroll, with redraw suspended during layout.
    getVerticalBar().addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        ProfilingConditionsPanel.this.setRedraw(false);
        ProfilingConditionsPanel.this.layout();
        ProfilingConditionsPanel.this.setRedraw(true);
        ProfilingConditionsPanel.this.redraw();
      }
    });
    
    // Create the panel and its layout.
    setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.widthHint = 400;
    gd.heightHint = 350;
    this.setLayoutData(gd);

    // Each arrow step on the vertical bar scrolls 10 pixels.
    getVerticalBar().setIncrement(10);

    Composite conditionsAttrsPanel = WidgetFactory.createComposite(ProfilingConditionsPanel.this, 1, 0);
    conditionsAttrsPanel.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));

    GridData gd2 = new GridData(SWT.FILL, SWT.NONE, true, false);
    conditionsAttrsPanel.setLayoutData(gd2);

    for (ProfileConditionInfoPO profileAttribute : conditions) {
      // Create the row in the profiling condition panel.
      ConditionRow conditionRow = new ConditionRow(
          conditionsAttrsPanel, 
          profileAttribute, 
          conditionsContext, 
          conditionSetName);
      // Once a conflict is found, the short-circuit skips hasConflict on later rows, but every row
      // is still created and added.
      conflictFound = conflictFound || conditionRow.hasConflict();
      rows.add(conditionRow);
    }
    
    // With expand set and the minimum height equal to the content's preferred height, the vertical
    // bar appears only when the panel is shorter than the rows.
    setContent(conditionsAttrsPanel);
    setExpandHorizontal(true);
    setExpandVertical(true);
    // SWT.DEFAULT asks for the preferred height with no width or height constraint.
    setMinHeight(conditionsAttrsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
  }
  
  /**
   * Return <code>true</code> if there are conflict values.
   * 
   * @return <code>true</code> if there are conflict values.
   */
  public boolean hasConflicts() {
    return conflictFound;
  }
  
  /**
   * Get the rows defined in the panel.
   * 
   * @return the rows defined in the panel.
   */
  public List<ConditionRow> getRows() {
    // This returns the live list, which is read when OK is pressed.
    return rows;
  }
}
