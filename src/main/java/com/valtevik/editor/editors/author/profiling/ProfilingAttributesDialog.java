/*
 * Shows the profiling conditions from the provider as checkable rows and, on OK, records each
 * checked row's attribute name with its value. open() registers two option listeners just before
 * super.open() and removes them after it returns. Either listener rebuilds the values area by
 * disposing its children and calling populateValues again. The configChanged flag is set by the
 * preferences link and is passed to the provider on the next rebuild, which then clears it.
 * conditionsPanel is shared by populateValues, okPressed and the link button, and is null when
 * there are no conditions.
 */
package com.valtevik.editor.editors.author.profiling;

import com.valtevik.editor.ColorUtil;
import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.dialogs.AbstractDialog;
import com.valtevik.editor.dialogs.LinkButton;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.dalvetec.ecss.conditions.AuthorElementsConditionsContext;
import ro.dalvetec.ecss.conditions.ConditionSetHelper;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionsProvider;
import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.options.OptionListener;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.theme.ColorTheme;

public class ProfilingAttributesDialog extends AbstractDialog {
	/**
	 * Rebuilds the rows whenever the conditions list option changes while the dialog is
	 * registered, because the existing rows were built from the old list.
	 */
	private OptionListener conditionsListener = new OptionListener("profiling.conditions.list") {
		
		@Override
		public void optionChanged() {
			// Redraw stays off while the old widgets are disposed and new ones are created, and
			// layout(true) is run before redraw is turned back on, so the new panel is positioned
			// before it is painted.
			valuesComposite.setRedraw(false);
			for (Control child : valuesComposite.getChildren()) {
				child.dispose();
			}
			// The replaced conditionsPanel was among the disposed children; populateValues assigns
			// a new panel or null. configChanged is cleared afterwards, so only the first rebuild
			// after using the link passes true.
			populateValues(conditionsProvider.getConditions(configChanged, false), valuesComposite);
			configChanged = false;
			valuesComposite.layout(true);
			valuesComposite.setRedraw(true);
			valuesComposite.redraw();
		}
	};
	
	/**
	 * Performs the same rebuild as the conditions listener, but only when profiling styles are
	 * enabled after the change; otherwise the current rows are kept.
	 */
	private OptionListener stylesListener = new OptionListener("author.profiling.styles") {
		
		@Override
		public void optionChanged() {
			if (ProfilingDisplayOptions.getInstance().isProfilingStylesEnabled()) {
				valuesComposite.setRedraw(false);
				for (Control child : valuesComposite.getChildren()) {
					child.dispose();
				}
				populateValues(conditionsProvider.getConditions(configChanged, false), valuesComposite);
				configChanged = false;
				valuesComposite.layout(true);
				valuesComposite.setRedraw(true);
				valuesComposite.redraw();
			}
		}
	};
  /**
   * The values selected by the user in the panel.
   */
  private Map<String, String> selectedValues;
  
  /**
   * The components used to configure the profiling attributes values.
   */
  private ProfilingConditionsPanel conditionsPanel;
  
  /**
   * The component that holds the values panel.
   */
  private Composite valuesComposite;
  /**
   * The editor in which this actions apply.
   */
  private final XmlEditor xmlEditor;
  /**
   * Profiling attributes provider.
   */
  private final ProfileConditionsProvider conditionsProvider;
  /**
   * Content completion components list.
   */
  private List<AuthorElement> authorElements;
  /**
   * TRUE if allow only predefined values in attributes.
   */
  private final boolean strict;
	/**
	 * Set to true by the preferences link and reset to false by whichever listener rebuilds next.
	 */
	boolean configChanged = false;
  /**
   * Constructor.
   * 
   * @param shell Parent shell.
   * @param profilingInfoProvider Profiling attributes provider.
   */
  public ProfilingAttributesDialog(
  		XmlEditor xmlEditor, 
      Shell shell, 
      ProfileConditionsProvider profilingInfoProvider, 
      List<AuthorElement> authorCompletionComponents, 
      boolean strict) {
    super(shell, true, true);
    this.xmlEditor = xmlEditor;
    this.conditionsProvider = profilingInfoProvider;
    this.authorElements = authorCompletionComponents;
    this.strict = strict;
  }

  @Override
  protected void configureShell(Shell newShell) {
    newShell.setText(Translator.translate("Edit_Profiling_Attributes"));
    super.configureShell(newShell);
  }
  
  @Override
  public int open() {
  	// The listeners are added before super.open() and removed once it returns, so option changes
  	// made after that no longer rebuild this dialog's widgets.
  	Options.getInstance().addPropertyListener(conditionsListener);
  	Options.getInstance().addPropertyListener(stylesListener);
  	
  	int ret = super.open();
  	
  	Options.getInstance().removePropertyListener(conditionsListener);
  	Options.getInstance().removePropertyListener(stylesListener);
  	return ret;
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(1, false));
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    Label headerLabel = WidgetFactory.createLabel(composite, Translator.translate("Select_profiling_values") + ": ");
    
    GridData gd = new GridData();
    gd.horizontalIndent = 3;
    gd.verticalIndent = 5;
    headerLabel.setLayoutData(gd);
    
    // This is the container that both listeners clear and refill, so it must exist before the
    // first populateValues call.
    valuesComposite = WidgetFactory.createComposite(composite, 1, 0);
    
    GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd2.horizontalIndent = 5;
    gd2.verticalIndent = 5;
    valuesComposite.setLayoutData(gd2);
    valuesComposite.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));

    // The initial load passes false and true to the provider, unlike the rebuilds. Its conflict
    // result decides whether the hint label is created, and that label is added only here, not on
    // later rebuilds.
    boolean conflict = populateValues(conditionsProvider.getConditions(false, true), valuesComposite);
    
    if (conflict) {
      Label hintText = WidgetFactory.createWrappingLabel(composite, 400, SWT.DEFAULT);
      // MessageFormat puts " (*)" into the translated text wherever the {0} placeholder appears.
      hintText.setText(MessageFormat.format(Translator.translate("values_found_in_document_conflict"), " (*)"));
      GridData gd3 = new GridData();
      gd3.horizontalIndent = 3;
      hintText.setLayoutData(gd3);
    }
    // Create a button to allow the user to edit the profiling preference page.
    final LinkButton editButton = new LinkButton(composite, Translator.translate("Configure_profiling_attrs_values")) {
      @Override
      protected void onActivate() {
      	// Set before the preference dialog opens, so a listener fired by edits made there passes
      	// true to getConditions.
      	configChanged = true;
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
        getShell(), 
        EditorPlugin.computePreferencesPageID("AuthorConditionsPreferencePage"), 
        new String[] {
            EditorPlugin.computePreferencesPageID("AuthorConditionsPreferencePage"),
            EditorPlugin.computePreferencesPageID("AuthorConditionsColorsPreferencePage"),
            EditorPlugin.computePreferencesPageID("AuthorConditionsInlineAttributesPreferencePage")
        }, null);
        dialog.open();
        
        // After the preference dialog closes, focus goes to the current panel, which may be a new
        // panel if a listener rebuilt the rows meanwhile.
        if (conditionsPanel != null) {
        	conditionsPanel.setFocus();
        }
      }
    };
    GridData gd3 = new GridData();
    gd3.horizontalIndent = 3;
    gd3.verticalIndent = 5;
    editButton.setLayoutData(gd3);
    
    return composite;
  }
  
  @Override
  protected void okPressed() {
    // Stays null when there is no panel, so callers can tell "no conditions defined" (null) from
    // "nothing checked" (empty map).
    selectedValues = null;
    if (conditionsPanel != null) {
      // The LinkedHashMap keeps the rows' order. If two rows share an attribute name, the later
      // value wins but the key keeps its first position.
      selectedValues = new LinkedHashMap<>();
      List<ConditionRow> rows = conditionsPanel.getRows();
      if (rows != null) {
        for (ConditionRow row : rows) {
          if (row.isChecked()) {
            // For example, a checked row for "platform" with value "linux" yields platform=linux,
            // and a checked row without a value yields platform=null. Unchecked rows are left out.
            String val = row.hasValue() ? row.getValue()
                : null;
            selectedValues.put(row.getAttributeName(), val);
          }
        }
      }
    }
    super.okPressed();
  }
  
  /**
   * Add the rows to populate the panel.
   * 
   * @param conditions The conditions.
   * @param composite The parent composite component.
   * @return <code>true</code> if there are conflicts found.
   */
  private boolean populateValues(List<ProfileConditionInfoPO> conditions, Composite composite) {
    boolean conflict = false;
    
    // A null or empty list shows a label instead of a panel and sets conditionsPanel to null, so
    // OK returns null and the link button skips the focus step.
    if (conditions != null && conditions.size() > 0) {
      // Create the conditions panel.
      conditionsPanel = new ProfilingConditionsPanel(
      		composite, 
      		conditions, 
      		new AuthorElementsConditionsContext(authorElements, strict), 
      		ConditionSetHelper.getConditionSetName(xmlEditor));
     
      // The panel's flag is true if any of its rows reported a conflict while it was being built.
      conflict = conditionsPanel.hasConflicts();
    } else {
      // Print a message that there are no profiling attribute defined.
      conditionsPanel = null;
      Label label = WidgetFactory.createLabel(composite, Translator.translate("No_profiling_defined"));
      label.setBackground(ColorUtil.toSWTColor(ColorTheme.getInstance().getBackgroundColor()));
    }
    
    return conflict;
  }
  
  /**
   * Get the result map where the selected attributes are stored.
   * 
   * @return The result map where the selected attributes are stored.
   */
  public Map<String, String> getSelectedValues() {
    // Null before OK is pressed, after cancel, or when no conditions were shown.
    return selectedValues;
  }

  @Override
  public String getHelpPageID() {
    return "apply-profiling-attributes";
  }

  @Override
  protected String getDialogTitleKey() {
    return "Edit_Profiling_Attributes";
  }
}
