/*
 * Cancels MarkLogic requests on one app server, either a single request or every request except
 * the one doing the cancelling, after the user confirms in a dialog. A null requestId selects the
 * cancel-all mode, and getLabel, getActionName and execute all branch on it. Each mode binds the
 * server id, plus the request id in single mode, as external XQuery variables. It then evaluates
 * the matching query through a fresh evaluator from the connection. Failures are shown through the
 * node as an error message rather than thrown.
 */
package ro.dalvetec.db.nxd.marklogic;

import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.db.actions.custom.CustomAction;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesFactory;
import ro.dalvetec.exml.editor.xmleditor.transform.ParamDescriptor;

/**
  Action to cancel all or one server request. 
 */
public class CancelRequestAction implements CustomAction 
{
  protected static final Messages messages = MessagesFactory.getMessages();
  
  private final NodeRef context;
  private String requestId;
  private final String serverId;
  private final MarkLogicConnection connection;

  /**
   * Walks the request-status entries of the server on the current host and cancels each one; the
   * where clause skips the request running this query, so the query does not cancel itself midway.
   */
  private static final String cancelRequestsQuery = 
          "xquery version \"1.0-ml\";\n" +
          "declare namespace ns = \"http://marklogic.com/xdmp/status/server\";\n" +
          "\n" +
          "declare variable $serverId as xs:unsignedLong external; \n" +
          "\n" +
          "let $status := xdmp:server-status(xdmp:host(), $serverId)\n" +
          "\n" +
          "for $requestStatus in $status//*:request-status\n" +
          "let $modules as xs:unsignedLong := xs:unsignedLong($requestStatus/*:modules/text())\n" +
          "where (xdmp:request() != xs:unsignedLong($requestStatus/*:request-id/text()))\n" +
          "  return xdmp:request-cancel(xdmp:host(), $serverId, $requestStatus/*:request-id/text()) \n";

  // Cancels a single request; the ids are passed as external variables.
  private static final String cancelRequestQuery = 
          "xquery version \"1.0-ml\";\n" +
          "declare variable $serverId as xs:unsignedLong external;\n" +
          "declare variable $requestId as xs:unsignedLong external;\n" +
          "xdmp:request-cancel(xdmp:host(), $serverId, $requestId)\n";
  
  public CancelRequestAction(NodeRef context,
          String requestId,
          String serverId,
          MarkLogicConnection connection)
  {
    this.context = context;
    this.requestId = requestId;
    this.serverId = serverId;
    this.connection = connection;
  }

  @Override
  public String getLabel() {
    return requestId != null? 
        messages.getString("Cancel") 
        : messages.getString("Cancel_all_requests");
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public boolean execute() {
    try {
      if(requestId != null) {
          int answer = context.getDialogsProvider().showConfirmDialog(
              messages.getString("Are_you_sure_you_want_to_cancel_request"));
          // The query runs only when the dialog returns 0; any other answer leaves the server
          // untouched, and execute still returns true.
          if(answer == 0) {
              Map variables = new HashMap(2);
              variables.put(new ParamDescriptor("serverId"), serverId);
              variables.put(new ParamDescriptor("requestId"), requestId);

              connection.createQueryEvaluator().evaluateToString(cancelRequestQuery, variables);
          }
      } else {
          int answer = context.getDialogsProvider().showConfirmDialog(
              messages.getString("Are_you_sure_you_want_to_cancel_requests"));
          if(answer == 0) {
            Map variables = new HashMap(1);
            variables.put(new ParamDescriptor("serverId"), serverId);

            connection.createQueryEvaluator().evaluateToString(cancelRequestsQuery, variables);
          }
      }
      
      return true;
    } catch (Exception e) {
      // Errors from the dialog or the query are reported through the context node instead of
      // propagating, and execute returns true on this path as well.
      context.presentMessage(new ErrorMessage(e, null));
      return true;
    }
  }

  @Override
  public int getType() {
    return 6;
  }

  @Override
  public String getActionName() {
    // Returns the untranslated message key that getLabel resolves, chosen by the same null test on
    // requestId.
    return requestId != null? "Cancel" : "Cancel_all_requests";
  }
}
