package ro.dalvetec.db.nxd.marklogic;

import ro.dalvetec.db.actions.custom.RequestAction;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Action which allows the user to detach from the debugged program.
 * 
 */
public class DetachDebugAction implements RequestAction {
  
  /**
   * Get some GUI labels and messages.
   */
  protected static final Messages MESSAGES = MessagesProvider.getMessages();

  /**
   * The query source, used to make queries to the server.
   */ 
  private final MarkLogicConnection querySource;
  
  /**
   * Receives the error message when the detach request fails.
   */
  private final NodeRef messagePresenter;

  /**
   * Inserted verbatim as the argument of dbg:detach, so it must already be valid XQuery argument
   * text.
   */
  private final String debugId;

  /**
   * Constructor.
   * @param messagePresenter Node reference.
   * @param debugId This debug id identifies the debug request to detach from.
   * @param querySource The query source, used to make queries to the server.
   */
  public DetachDebugAction(
      NodeRef messagePresenter, 
      String debugId,
      MarkLogicConnection querySource) {   
    
    this.messagePresenter = messagePresenter;
    this.debugId = debugId; 
    this.querySource = querySource;
  }

  /**
   * Get the action name, a localized string.
   */
  @Override
  public String getActionName() {
    // The label is the Run_to_end message, although the action id is Detach.
    return MESSAGES.getMessage("Run_to_end");
  }

  /**
   * The action ID.
   */
  @Override
  public String getActionId() {
    return "Detach";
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
    // Any failure, including creating the evaluator, is shown through messagePresenter and not
    // rethrown.
    try {
      QueryEvaluator qe = querySource.createQueryEvaluator();
      
      // For a debugId of 42 this sends dbg:detach(42).
      qe.evaluateUpdate("dbg:detach(" + debugId+")", null);
      
    } catch (Exception err) {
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
