package com.valtevik.editor.editors.author.profiling;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.ecss.conditions.ConditionSetHelper;
import ro.dalvetec.ecss.conditions.ConditionsContext;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionsUtil;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.theme.ColorTheme;

/**
 * One profiling attribute in the attributes dialog: a check box that chooses to change the
 * attribute, and a check box for each value, the values of the configuration, then those the
 * elements hold that it does not define, marked with (*). The values the elements hold start
 * checked (for an attribute of a single value, only when they hold one); choosing a value checks
 * the attribute.
 */
public class ConditionRow extends Composite {
  /**
   * The profiling attribute.
   */
  private final ProfileConditionInfoPO condition;
  /**
   * Checked to change the attribute.
   */
  private final Button attributeButton;
  /**
   * One check box for each value, its data the value.
   */
  private final List<Button> valueButtons = new ArrayList<Button>();
  /**
   * The values held by the elements that the configuration does not define.
   */
  private final List<String> conflictValues;

  /**
   * @param parent The parent.
   * @param condition The profiling attribute.
   * @param conditionsContext The values the elements hold.
   * @param conditionSetName The name of the active condition set, null when none is active: the
   * values it hides say so in their tooltip.
   */
  public ConditionRow(Composite parent, ProfileConditionInfoPO condition, ConditionsContext conditionsContext,
      String conditionSetName) {
    super(parent, SWT.NONE);
    this.condition = condition;
    setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
    // The check boxes take the background of their parents: one of their own hides their check.
    setBackgroundMode(SWT.INHERIT_FORCE);
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    attributeButton = WidgetFactory.createCheckBox(this, condition.getAttributeDisplayName());

    Composite valuesPanel = new Composite(this, SWT.NONE);
    valuesPanel.setLayout(new RowLayout());
    GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
    data.horizontalIndent = 15;
    valuesPanel.setLayoutData(data);

    Set<String> held = conditionsContext.getValues(condition);
    conflictValues = ProfileConditionsUtil.getConflictValues(condition, conditionsContext);
    ProfileConditionsSetInfoPO conditionSet = ConditionSetHelper.getConditionSet(conditionSetName);
    String[] shown = conditionSet == null ? null : conditionSet.getConditions().get(condition.getAttributeName());
    for (ProfileConditionValuePO value : condition.getAllowedValues()) {
      Button button = createValueButton(valuesPanel, value.getValue(), value.getValue(), held);
      String tooltip = value.getDescription();
      if (shown != null && !Arrays.asList(shown).contains(value.getValue())) {
        tooltip += (tooltip.length() > 0 ? "\n" : "")
            + MessageFormat.format(Translator.translate("Hidden_by_condition_set"), conditionSetName);
      }
      button.setToolTipText(tooltip.length() > 0 ? tooltip : null);
      if (ProfilingDisplayOptions.getInstance().isProfilingStylesEnabled()) {
        applyStyle(button, value.getValue());
      }
    }
    for (String value : conflictValues) {
      createValueButton(valuesPanel, value, value + " (*)", held);
    }
  }

  /**
   * @param parent The parent.
   * @param value The value.
   * @param text The text shown.
   * @param held The values the elements hold, which start checked unless they are several and the
   * attribute takes a single value.
   * @return The check box of the value.
   */
  private Button createValueButton(Composite parent, String value, String text, Set<String> held) {
    Composite holder = new Composite(parent, SWT.NONE);
    holder.setLayout(new FillLayout());
    final Button button = WidgetFactory.createCheckBox(holder, text);
    button.setData(value);
    button.setSelection(held.contains(value) && (condition.isMultipleValuesAllowed() || held.size() == 1));
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // An attribute of a single value keeps the last one chosen.
        if (button.getSelection() && !condition.isMultipleValuesAllowed()) {
          for (Button other : valueButtons) {
            other.setSelection(other == button);
          }
        }
        attributeButton.setSelection(true);
      }
    });
    valueButtons.add(button);
    return button;
  }

  /**
   * Paints a value in the colors of its profiling style, the background on the holder of its check
   * box.
   *
   * @param button The check box of the value.
   * @param value The value.
   */
  private void applyStyle(Button button, String value) {
    for (Object style : Options.getInstance().getObjectArrayProperty("author.profiling.styles",
        ProfilingAttributeStylePO.class)) {
      ProfilingAttributeStylePO valueStyle = (ProfilingAttributeStylePO) style;
      if (valueStyle.getDocumentTypePattern().equals(condition.getDocumentTypePattern())
          && valueStyle.getAttributeName().equals(condition.getAttributeName())
          && valueStyle.getAttributeValue().equals(value)) {
        if (valueStyle.getBackgroundColor() != 0) {
          button.getParent().setBackground(ColorUtil.toSWTColor(
              new ro.dalvetec.exml.view.graphics.Color(valueStyle.getBackgroundColor())));
        }
        if (valueStyle.getForegroundColor() != 0) {
          button.setForeground(ColorUtil.toSWTColor(
              new ro.dalvetec.exml.view.graphics.Color(valueStyle.getForegroundColor())));
        }
      }
    }
  }

  /**
   * @return <code>true</code> when the elements hold values the configuration does not define.
   */
  public boolean hasConflict() {
    return !conflictValues.isEmpty();
  }

  /**
   * @return <code>true</code> when the attribute is to be changed.
   */
  public boolean isChecked() {
    return attributeButton.getSelection();
  }

  /**
   * @return <code>true</code> when a value is checked.
   */
  public boolean hasValue() {
    return getValue().length() > 0;
  }

  /**
   * @return The checked values, separated by spaces.
   */
  public String getValue() {
    List<String> values = new ArrayList<String>();
    for (Button button : valueButtons) {
      if (button.getSelection()) {
        values.add((String) button.getData());
      }
    }
    return String.join(" ", values);
  }

  /**
   * @return The attribute name.
   */
  public String getAttributeName() {
    return condition.getAttributeName();
  }
}
