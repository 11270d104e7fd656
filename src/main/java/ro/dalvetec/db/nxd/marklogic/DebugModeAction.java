package ro.dalvetec.db.nxd.marklogic;

import org.apache.log4j.Logger;

import ro.dalvetec.db.actions.custom.ServerAction;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Action which connects to or disconnects from the debugger of an application server.
 *  
 */
public class DebugModeAction implements ServerAction {
  private static final Logger LOGGER = Logger.getLogger(DebugModeAction.class
          .getName());
          
  /**
   * Get some GUI labels and messages.
   */
  protected static final Messages MESSAGES = MessagesProvider.getMessages();

  /**
   * The query source, used to make queries to the server.
   */ 
  private final MarkLogicConnection querySource;
  /**
   * Set only in the constructor, so the label and the query direction reflect the mode when the
   * action was built.
   */
  private boolean debugEnabled;
  
  /**
   * Identifies the application server whose debug mode is changed.
   */
  private final String serverId;
  /**
   * Receives the error message when connect or disconnect fails.
   */
  private final NodeRef messagePresenter;

  /**
   * Construct a action with correct parameters.
   * @param messagePresenter Node reference.
   *   
   * @param querySource The query source, used to make queries to the server.
   * @param serverId The id of the application server whose debug mode is changed.
   * @param currentMode <code>true</code> if the debug mode is currently enabled.
   */
  public DebugModeAction(
      NodeRef messagePresenter, 
      MarkLogicConnection querySource,
      String serverId,
      boolean currentMode) {
    this.messagePresenter = messagePresenter;
    this.querySource = querySource;
    this.serverId = serverId;
    this.debugEnabled = currentMode;
  }

  /**
   * Get the action name, a localized string.
   */
  @Override
  public String getActionName() {
    // The label names the operation execute will perform, which is the opposite of the current
    // mode.
    return debugEnabled ? MESSAGES.getMessage("Disable_debug_mode") : 
      MESSAGES.getMessage("Enable_debug_mode");
  }

  /**
   * The action ID.
   */
  @Override
  public String getActionId() {
    // Both directions share one id; only the label differs.
    return "Enable_debug_mode";
  }
  

  /**
   * Gets the action's priority.
   *
   * @return The action's priority.
   */
  @Override
  public int getActionPriority() {
    return 6;
  }

  /**
   * Execute the action.
   * @return Always <code>true</code>.
   */
  @Override
  public boolean execute() {
    // Errors are both logged and shown to the user, and execute still returns true.
    try {
      if(LOGGER.isDebugEnabled()) {
        LOGGER.debug("State " + serverId);
      }
      QueryEvaluator qe = querySource.createQueryEvaluator();
      // An enabled mode disconnects and a disabled one connects. serverId is inserted verbatim,
      // e.g. dbg:connect(<serverId>).
      if(debugEnabled) { 
        qe.evaluateUpdate("dbg:disconnect(" + serverId +")", null);
      }
      else {
        qe.evaluateUpdate("dbg:connect(" + serverId +")", null);
      }
    } catch (Exception err) {
      LOGGER.error( err, err);
      messagePresenter.presentMessage(new ErrorMessage(err, null));
    }
    return true;  
  }
  
  @Override
  public String getActionDescription() {
    // No description.
    return null;
  }
}
