package com.valtevik.editor.preferences;

import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.preferences.profiling.ProfilingStylesPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;

/**
 * Author preference page for the styles of the profiled content: one style for each value of the
 * profiling attributes.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class AuthorConditionsColorsPreferencePage extends DefaultPreferencePage {
  /**
   * The option key of the styles.
   */
  private static final String STYLES_KEY = "author.profiling.styles";
  /**
   * The styles.
   */
  private ProfilingStylesPanel stylesPanel;

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#createPageContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createPageContents(Composite parent) {
    WidgetFactory.createWrappingLabel(parent, 470, SWT.DEFAULT).setText(
        translator.getTranslation("Profiling_styles_page_info"));
    stylesPanel = new ProfilingStylesPanel(parent);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = 250;
    data.widthHint = 470;
    stylesPanel.setLayoutData(data);
    return stylesPanel;
  }

  /**
   * Shows the stored styles, then an empty style for each value of the conditions that has none.
   *
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#initializeValues()
   */
  @Override
  protected void initializeValues() {
    populate(Arrays.asList((ProfilingAttributeStylePO[]) options.getObjectArrayProperty(STYLES_KEY,
        ProfilingAttributeStylePO.class)));
  }

  /**
   * @param styles The styles to show, after which come the empty styles of the values that have
   * none.
   */
  private void populate(List<ProfilingAttributeStylePO> styles) {
    List<ProfilingAttributeStylePO> empty = new ArrayList<ProfilingAttributeStylePO>();
    for (ProfileConditionInfoPO condition : ProfilingEventHub.getInstance().getConditionInfos()) {
      for (ProfileConditionValuePO value : condition.getAllowedValues()) {
        boolean styled = false;
        for (ProfilingAttributeStylePO style : styles) {
          styled |= style.getDocumentTypePattern().equals(condition.getDocumentTypePattern())
              && style.getAttributeName().equals(condition.getAttributeName())
              && style.getAttributeValue().equals(value.getValue());
        }
        if (!styled) {
          empty.add(new ProfilingAttributeStylePO(condition.getDocumentTypePattern(), condition.getAttributeName(),
              value.getValue(), 0, 0, null, false, false));
        }
      }
    }
    stylesPanel.populateStyles(new ArrayList<ProfilingAttributeStylePO>(styles), empty);
  }

  /**
   * Shows the conditions as they are edited on the conditions page when this page is shown again.
   *
   * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      populate(stylesPanel.getNonEmptyStyles());
    }
    super.setVisible(visible);
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#saveValues()
   */
  @Override
  protected void saveValues() throws Throwable {
    options.setObjectArrayProperty(STYLES_KEY,
        stylesPanel.getNonEmptyStyles().toArray(new ProfilingAttributeStylePO[0]));
  }

  /**
   * Clears every style.
   *
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#performDefaults()
   */
  @Override
  protected void performDefaults() {
    stylesPanel.resetStyles();
    populate(stylesPanel.getNonEmptyStyles());
    super.performDefaults();
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getOptionPaneKey()
   */
  @Override
  protected String getOptionPaneKey() {
    return "profiling.styles.option.pane";
  }

  /**
   * @see com.valtevik.editor.preferences.DefaultPreferencePage#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "profiling-styles";
  }
}
