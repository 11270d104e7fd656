package ro.dalvetec.db.nxd.oracle;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.CreateFolderAction;
import ro.dalvetec.db.actions.DeleteAction;
import ro.dalvetec.db.actions.MoveCopyAction;
import ro.dalvetec.db.actions.RenameAction;
import ro.dalvetec.db.actions.UploadAction;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.model.NodeRef;
import ro.dalvetec.ui.ViewContext;

/**
 * The Oracle XML repository node.
 */
public class OracleXmlRepository extends OracleContainerNode {
  /**
   * Constructor.
   * @param parent The parent container.
   */
  public OracleXmlRepository(NodeRef parent) {
    // The repository node is rooted at "/".
    super(parent, "/");
  }

  @Override
  public void refresh() {
    //Nothing to do 
  }
  
  @Override
  public String getDefaultPath(ResourceRef resourceRef, ViewContext context) {
    return null;
  }

  @Override
  public boolean isFolderSupported() {
    return false;
  }

  /**
   * The label used to display it in a tree.
   *
   * @return The label used to display it in a tree.
   */
  @Override
  public String getName(){
    return "XML Repository";
  }
  
  /**
   * Get an action, if it's supported.
   * 
   * @param actionClass The action class. 
   * @return The action if supported, <code>null</code> otherwise.
   */
  @Override
  public ActionBase getAction(Class actionClass) {
    // Create folder, delete, rename, upload and move/copy are never offered on this node. Other
    // actions come from the superclass.
    ActionBase action = null;
    if(CreateFolderAction.class.equals(actionClass) 
        || DeleteAction.class.equals(actionClass)
        || RenameAction.class.equals(actionClass)
        || UploadAction.class.equals(actionClass) 
        || MoveCopyAction.class.equals(actionClass)
    ) {
      action = null;
    } else {
      action = super.getAction(actionClass);
    }
    return action;
  }

  /**
   * Get an image id, that is then taken from an image generator. 
   *  
   * @return the image id. The id can be used to index an image in a cache of images/icons.
   */
  @Override
  public String getIconID() {
    return "xmlSchemasRepo";
  }

  /**
   * @return The 'position' to sort the items in the connection display.
   */
  @Override
  protected int getSortOrder() {
    return -2;
  }
}
