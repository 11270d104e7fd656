package ro.dalvetec.svn.options;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import ro.dalvetec.options.OptionsStorage;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.actions.ActionId;

/**
 * "Preferences" action: opens the preferences of the SVN client at the diff page.
 */
public class PreferencesAction extends ActionBase {
  /**
   * The preference pages.
   */
  private final OptionsStorage optionsStorage = new OptionsStorage();
  /**
   * The diff page.
   */
  private final SvnDiffOptionsPage diffPage = new SvnDiffOptionsPage(optionsStorage);

  /**
   * Constructor.
   *
   * @param context The SVN context.
   * @param invoker The object that invoked the action.
   * @param invokerType The type of invocation.
   */
  public PreferencesAction(SvnContext context, JComponent invoker, int invokerType) {
    super(translator.getTranslation("Preferences") + "...", null, null, context, invoker, invokerType);
    optionsStorage.addOptionPane(diffPage);
  }

  @Override
  public ActionId getActionId() {
    return ActionId.ACTION_PREFERENCES_ID;
  }

  @Override
  public void updateEnabled() {
    setEnabled(!blocked);
  }

  @Override
  protected void doAction(ActionEvent actionEvent) {
    optionsStorage.showOptionPane(invoker, diffPage.getKey(), false);
  }
}
