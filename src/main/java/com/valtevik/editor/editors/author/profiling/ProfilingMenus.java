package com.valtevik.editor.editors.author.profiling;

import com.valtevik.editor.BaseAction;
import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.profiling.actions.ToggleConditionalTextAction;
import com.valtevik.editor.editors.profiling.actions.ToggleConflictBackgroundAction;
import com.valtevik.editor.editors.profiling.actions.ToggleProfilingStylesAction;
import com.valtevik.editor.editors.profiling.actions.sets.ConditionSetAction;
import com.valtevik.editor.editors.profiling.actions.sets.ConfigureConditionSetsAction;
import com.valtevik.editor.editors.xml.ListSplitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.dalvetec.ecss.conditions.ProfileConditionsProvider;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingApplier;
import ro.dalvetec.ecss.conditions.ProfilingCallback;
import ro.dalvetec.ecss.conditions.ProfilingConditionsInfo;
import ro.dalvetec.ecss.conditions.ProfilingException;
import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.ProfilingConditionalTextProvider;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.profiling.ProfilingInfoProvider;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.options.PersistentObject;

/**
 * Utility class to create the Profiling menus.
 * 
 */
public class ProfilingMenus {
  
	/**
	 * I18N messages.
	 */
	protected static final Messages messages = MessagesProvider.getMessages();
  
	/**
	 * Create the callback used to ask the user questions and change the preferences.
	 * 
	 * @param shell The shell to use for dialogs.
	 * 
	 * @return The callback.
	 */
	private static ProfilingCallback createCallbacks(final Shell shell) {
    // All callbacks use the given shell as the parent of their dialogs.
    return new ProfilingCallback() {
      /**
       * Displays the dialog used to edit conditional attributes.
       * 
       * @param xmlEditor Current xml editor.
       * @param profilingInfoProvider Profiling attributes provider.
       * @param authorCompletionComponents The CC.
       * @param strict TRUE to allow only predefined values in attribute.
       * 
       * @return The selected attribute values  
       */
      @Override
      public Map<String, String> editProfilingAttributes(XmlEditor xmlEditor, ProfileConditionsProvider profilingInfoProvider, List<AuthorElement> authorCompletionComponents, boolean strict) {
        ProfilingAttributesDialog dialog = new ProfilingAttributesDialog(xmlEditor, shell, profilingInfoProvider, authorCompletionComponents, strict);
        dialog.open();
        // This is null when the user cancels or when no profiling conditions are defined.
        return dialog.getSelectedValues();
      }

      /**
       * Allows the user to choose an action when a profiling conflict is detected in the document context.
       * 
       * @param conflictValues List of conflicting values.
       * @param subjectScheme <code>true</code> conflict detected inside a subject scheme.
       * @return The user choice to be applied.
       */
      @Override
      public ProfilingCallback.ConflictAction chooseConflictAction(String conflictValues, boolean subjectScheme) {
      	// Subject scheme conflicts never show the dialog and always preserve the configuration.
      	// Otherwise the dialog may return CANCEL.
      	ProfilingCallback.ConflictAction action = ProfilingCallback.ConflictAction.PRESERVE_CONFIGURATION;
        if (!subjectScheme) {
          ProfilingConflictDialog dialog = new ProfilingConflictDialog(shell, conflictValues, subjectScheme);
          dialog.open();
          action = dialog.getAction();
        }
        return action;
      }
      
      /**
       * Open preferences.
       */
      @Override
      public void openPreferences() {
      	ProfilingMenus.openPreferences(shell);
      }
    };
  }

  /**
   * Modifies the editor contents by applying profiling information.
   * 
   * @param shell The shell to use for dialogs.
   * @param xmlEditor           The current XML editor.
   * @param profilingInfoProvider Provides profiling information.
   * @param conditionalTextProvider Provides the conditional text information.
   * @param authorAccess Author support.
   * @param authorCompletionComponents List of completion components used to complete element attributes
   *          depending on the parent element.
   * @param ranges The ranges to which the profiling is applied.
   * @throws ProfilingException When the profiling could not be applied.
   */
  public static void applyConditionalText(
  		Shell shell,
      XmlEditor xmlEditor,
      ProfilingInfoProvider profilingInfoProvider,
      ProfilingConditionalTextProvider conditionalTextProvider,
      AuthorAccess authorAccess,
      List<AuthorElement> authorCompletionComponents,
      List<int[]> ranges) throws ProfilingException {
    ProfilingApplier.applyProfiling(
        xmlEditor,
        profilingInfoProvider,
        conditionalTextProvider,
        authorAccess,
        authorCompletionComponents,
        ranges,
        createCallbacks(shell));
  }
  
  /**
   * Open the preference page where the conditional text can be configured.
   * 
   * @param shell The shell.
   */
  public static void openPreferences(Shell shell) {
    // The first ID is the page selected on open. The array limits the preference dialog to these
    // three pages.
    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell,
        EditorPlugin.computePreferencesPageID("AuthorConditionsPreferencePage"),
        new String[] {
            EditorPlugin.computePreferencesPageID("AuthorConditionsPreferencePage"),
            EditorPlugin.computePreferencesPageID("AuthorConditionsColorsPreferencePage"),
            EditorPlugin.computePreferencesPageID("AuthorConditionsInlineAttributesPreferencePage")},
        null);
    dialog.open();
  }
  
  /**
   * Create the Profiling menu.
   * 
   * @param shell The shell to use for dialogs.
   * @param menuName            The name of the menu.
   * @param profilingInfo       Profiling information.
   * @param designModeAction    The action that allows the user to switch the Design Mode.
   * @return The created menu.
   */
  public static MenuManager createProfilingMenu(
  		final Shell shell, 
  		final String menuName, 
      final ProfilingConditionsInfo profilingInfo, 
      final BaseAction designModeAction) {
    MenuManager menuManager = new MenuManager(menuName);
    // The menu is filled once up front so it has items before its first show. It is filled again
    // on every show.
    fillMenu(shell, profilingInfo, designModeAction, menuManager);
    
    menuManager.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        // Everything is removed and rebuilt so check states and condition sets reflect the current
        // options each time.
        manager.removeAll();
        fillMenu(shell, profilingInfo, designModeAction, manager);
        manager.updateAll(true);
      }
    });
    return menuManager;
  }

  /**
   * Fill the menu with the profiling actions, moving the overflowing items into "More" submenus.
   * 
   * @param manager     Where to add the items.
   */
  private static void fillMenu(
  		Shell shell, 
  		final ProfilingConditionsInfo profilingInfo, 
      BaseAction designModeAction, IMenuManager manager) {
    // mManager moves into each nested More submenu, while manager stays the top-level menu.
    IMenuManager mManager = manager;
    
    List<BaseAction> menuItems = buildMenuItems(shell, profilingInfo, designModeAction);
    // buildMenuItems always ends with the configure action, so it is taken off by position and
    // added to the top menu after a separator.
    BaseAction actionPrefs = menuItems.get(menuItems.size() - 1);
    menuItems.remove(menuItems.size() - 1);
    
    // Groups of up to 20 items are used. Every group after the first goes into a More submenu
    // nested inside the previous group's menu.
    List<List<BaseAction>> subMenus = ListSplitter.split(menuItems, 20);
    for (Iterator<List<BaseAction>> iterator = subMenus.iterator(); iterator.hasNext();) {
      for (IAction action : iterator.next()) {
        // Null entries stand for separators.
        if (action == null) {
        	mManager.add(new Separator());
        } else {
        	mManager.add(action);
        }
      }
      
      // A More submenu is added only when another group follows, so the last group gets no empty
      // submenu.
      if (iterator.hasNext()) {
      	mManager.add(new Separator());
      	IMenuManager moreMenu = new MenuManager(messages.getTranslation("More"));
      	mManager.add(moreMenu);
      	mManager = moreMenu;
      } 
    } 
    
    manager.add(new Separator());
    manager.add(actionPrefs);
  }
  
  /**
   * Build the menu items.
   * @param shell The shell to use for the preferences.
   * 
   * @param designModeAction The design mode action.
   * @return The list of menu items.
   */
  public static List<BaseAction> buildMenuItems(Shell shell, ProfilingConditionsInfo profilingInfo, final BaseAction designModeAction) {
    List<BaseAction> menuItems = new ArrayList<BaseAction>();
    
    // The design mode.
    if (designModeAction != null) {
      // The null after the design mode action becomes a separator.
      menuItems.add(designModeAction);
      menuItems.add(null);
    }

    // add the option to toggle the changes
  	ToggleProfilingStylesAction toggleStyles = new ToggleProfilingStylesAction();
    toggleStyles.setChecked(ProfilingDisplayOptions.getInstance().isProfilingStylesEnabled());
    // The toggles reflect the current display options and are disabled when profiling is not
    // available.
    toggleStyles.setEnabled(profilingInfo.isProfilingAvailable());
    menuItems.add(toggleStyles);
  	
    ToggleConflictBackgroundAction toggleConflictBgAction = new ToggleConflictBackgroundAction();
    toggleConflictBgAction.setChecked(ProfilingDisplayOptions.getInstance().isConflictBackgroundEnabled());
    toggleConflictBgAction.setEnabled(profilingInfo.isProfilingAvailable());
    menuItems.add(toggleConflictBgAction);
    
    // Add the toggle conditional text view option.
    ToggleConditionalTextAction toggleConditionalTextAction = new ToggleConditionalTextAction();
    toggleConditionalTextAction.setChecked(ProfilingDisplayOptions.getInstance().isConditionalTextShown());
    toggleConditionalTextAction.setEnabled(profilingInfo.isProfilingAvailable());
    menuItems.add(toggleConditionalTextAction);
    menuItems.add(null);

    // Build the list of action display states.

    List<PersistentObject> conditionSets = profilingInfo.getConditionSets();

    // If there is no condition set defined, inform the user to define one in
    // the preference page.
    if (conditionSets.size() > 0) {
      for (PersistentObject conditionSet : conditionSets) {
        ConditionSetAction setAction = new ConditionSetAction((ProfileConditionsSetInfoPO) conditionSet, profilingInfo);
        // Each set is cast to ProfileConditionsSetInfoPO. A set is checked when its name equals
        // the active condition set name.
        setAction.setChecked(((ProfileConditionsSetInfoPO) conditionSet).getConditionSetName()
            .equals(profilingInfo.getActiveConditionSetName()));
        menuItems.add(setAction);
      }
    } else {
      // Without any condition set, a disabled placeholder item keeps the section from being empty.
      BaseAction noConditionsAction = new BaseAction(
          "<" + messages.getTranslation("No_Profiling_Condition_Set_defined") + ">",
          null, null) {
        @Override
        public void runSelectedAction() {
        }

        @Override
        public void handleEvent(Event event) {
        }
      };
      noConditionsAction.setEnabled(false);
      menuItems.add(noConditionsAction);
    }
    
    // Open preferences action.
    menuItems.add(new ConfigureConditionSetsAction(shell));
    
    // The configure action added last must stay last, because fillMenu removes it by position.
    return menuItems;
  }
}
