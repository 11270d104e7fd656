/*
 * Presents a single URI from a locator as a non-container leaf whose name is the last path segment
 * and whose tooltip shows the full URI. It supplies no source or edited text, does nothing on
 * refresh and matches no messages. It offers only the open, refresh and delete actions of its
 * superclass.
 */
package ro.dalvetec.db.nxd.marklogic;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.DeleteAction;
import ro.dalvetec.db.actions.OpenAction;
import ro.dalvetec.db.actions.RefreshAction;
import ro.dalvetec.db.core.DataException;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.model.ConnectionException;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.ui.ViewContext;

/**
  Represents a Node that displays a URI.
 */
public class UriNode extends ChildResource {
  
  public UriNode(NodeRef parentRef, 
      NXDLocator locator)
  {
    super(parentRef, locator);

    // Set the URI in the resource
    setPath(locator.uri);
  }

  @Override
  public void refresh() throws ConnectionException {
  }

  @Override
  protected boolean isReadOnly() {
    return false;
  }
  
  @Override
  protected String getSourceText(ResourceRef resource, ViewContext context)
      throws ConnectionException, DataException {
    return null;
  }

  @Override
  protected String getEditedText(ResourceRef resource, ViewContext context)
      throws ConnectionException, DataException {
    return null;
  }

  @Override
  public int getNodeType() {
    return 8;
  }

  @Override
  public String getName()
  {
    // Use the last segment of the URI as the name.
    
    int startDirIndex = locator.uri.lastIndexOf("/", locator.uri.length() -1);
    // Example: "/docs/a.xml" gives "a.xml"; a URI with no slash, including an empty one, is used
    // whole, and a URI ending in a slash gives an empty name.
    String name = locator.uri;
    if(startDirIndex != -1) {
      name = locator.uri.substring(startDirIndex +1, locator.uri.length());
    }
      
    return name;
  }
  
  @Override
  public ActionBase getAction(Class actionType)
  {
    if(OpenAction.class.equals(actionType)
        || RefreshAction.class.equals(actionType)
        || DeleteAction.class.equals(actionType)) {
      return super.getAction(actionType);
    }
    else {
      return null;
    }
  }

  @Override
  public String getTooltip() {
    return "URI: " + locator.uri;
  }

  @Override
  public boolean matches(Object message, boolean isErrorMessage) {
    return false;
  }

  @Override
  public boolean isContainer() {
    return false;
  }
}
