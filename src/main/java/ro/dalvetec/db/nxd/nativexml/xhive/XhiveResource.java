/*
 * Wraps one document or binary blob stored in an Xhive library as a browsable child resource and
 * runs its user commands. The commands are remove, rename, move or copy, binding and clearing AS
 * models (schemas), reading schema hints and making backups. Each database operation follows the
 * same sequence: requestAccess, fetch the Xhive session, resolve nodes from the database root by
 * path, change them, then commit. A finally block runs rollbackAndCloseResources on every exit
 * path. The binary flag, fixed in the constructor, decides which actions getAction offers and
 * whether the tooltip gets a binary suffix.
 */
package ro.dalvetec.db.nxd.nativexml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveBlobNodeIf;
import com.xhive.dom.interfaces.XhiveCatalogIf;
import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.dom.interfaces.XhiveNodeIf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.as.ASModel;
import org.w3c.dom.as.ASObjectList;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.AddSchemasItem;
import ro.dalvetec.db.actions.ClearSchemaItem;
import ro.dalvetec.db.actions.MoveCopyAction;
import ro.dalvetec.db.actions.RemoveItem;
import ro.dalvetec.db.actions.SetSchemaItem;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.dialogs.ConnectionContext;
import ro.dalvetec.db.errors.ConnectionException;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.db.nxd.connection.ConnectionHandler;
import ro.dalvetec.find.FindResource;
import ro.dalvetec.ui.ViewContext;

/**
 * Resource for a single stored document or blob. It keeps its full path from construction, so
 * later lookups by resourcePath use that path even if the locator changes.
 */
public class XhiveResource extends ChildResource
{
  private static Logger logger = Logger.getLogger(XhiveResource.class.getName());

  /**
   * Display name taken from the node at construction. It stays null when the node is neither a
   * document nor a blob.
   */
  private String documentName;
  /**
   * True only for blob nodes. Schema and move/copy actions are then withheld.
   */
  private boolean binary = false;
  private String resourcePath;

  public XhiveResource(NXDSession session, XhiveNodeIf node, NXDLocator locator)
  {
    super(session, locator);
    resourcePath = locator.getPath();
    // The node's type is checked in order: documents first, then blobs. Any other node leaves both
    // fields at their defaults.
    if(node instanceof XhiveDocumentIf)
    {
      documentName = ((XhiveDocumentIf)node).getName();
    }
    else if(node instanceof XhiveBlobNodeIf)
    {
      binary = true;
      documentName = ((XhiveBlobNodeIf)node).getName();
    }
    
    setPath(resourcePath);
  }

  @Override
  public ActionBase getAction(Class actionClass)
  {
    // Binary resources add only the remove action here. Document resources add the three schema
    // actions and move/copy. Any class not matched falls through to the parent's actions.
    if(binary)
    {
      if(RemoveItem.class.equals(actionClass))
      {
        return new ChildResource.RemoveAction();
      }
    }
    else
    {
      if(AddSchemasItem.class.equals(actionClass))
      {
        return new AddSchemasAction();
      }
      if(SetSchemaItem.class.equals(actionClass))
      {
        return new SetSchemaAction();
      }
      if(ClearSchemaItem.class.equals(actionClass))
      {
        return new ClearSchemaAction();
      }
      if(MoveCopyAction.class.equals(actionClass))
      {
        return new MoveCopyActionImpl(this);
      }
    }
    return super.getAction(actionClass);
  }

  @Override
  public String getName()
  {
    return documentName;
  }

  @Override
  public void remove() throws ConnectionException
  {
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      // The node to delete is resolved by the locator's full path. Its container is resolved by
      // the locator's getName(), which for an XhiveResourcePath is the folder, not the document
      // name.
      XhiveLibraryChildIf byPath = xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());
      XhiveNodeIf parent = (XhiveNodeIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      parent.removeChild(byPath);
      xHiveSession.commit();
    }
    catch (Exception e)
    {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      // Failures are rethrown as ConnectionException instead of being shown here, so the caller
      // decides how to report them.
      throw new ConnectionException(e, this);
    }
    finally
    {
      // Runs after a successful commit as well as after an exception, so the session is always
      // handed back.
      session.rollbackAndCloseResources();
    }
  }

  @Override
  public boolean rename()
  {
    XHiveSession session = (XHiveSession)getSession();
    String newName = session.getDialogsProvider().showInputDialog(messages.getMessage("Enter_document_name"), null, getName());
    
    // A cancelled dialog (null) or an empty entry returns false before any database access.
    if(newName == null || "".equals(newName))
    {
      if(logger.isDebugEnabled())
        logger.debug("Invalid new document name: " + newName);
      return false;
    }
    
    try
    {
      session.requestAccess();
      
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      // Looks up the node by the path captured at construction, then renames it in place inside
      // its current library.
      XhiveLibraryChildIf child = xHiveSession.getDatabase().getRoot().getByPath(resourcePath);
      child.setName(newName);

      xHiveSession.commit();

      return true;
    } catch(Exception e) {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      // The error is shown to the user and false is returned, so callers see a failed rename
      // rather than an exception.
      presentMessage(new ErrorMessage(2, "Could not rename resource because of: " + e.getMessage(), null));
      return false;
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  @Override
  public String selectMoveTarget(ResourceRef resourceRef, ViewContext viewContext)
  {
    return moveOrCopy(resourceRef, true);
  }

  @Override
  public String selectCopyTarget(ResourceRef resourceRef, ViewContext viewContext)
  {
    return moveOrCopy(resourceRef, false);
  }

  /**
   * Shared by move and copy. It returns the destination path on success, or null when cancelled or
   * on failure.
   */
  private String moveOrCopy(ResourceRef resourceRef, boolean moving)
  {
    XHiveSession session = (XHiveSession)getSession();
    ConnectionContext dialogsProvider = session.getDialogsProvider();
    // A destination carried by resourceRef is used directly. The user is asked only when there is
    // none, and the dialog lists the containers the session offers for this resource.
    String newPath = resourceRef != null? resourceRef.getXPathExpression():null;
    if(newPath == null)
    {
      newPath = dialogsProvider.showInputDialog(messages.getMessage("Select_destination"), 
        session.getAllContainers(resourcePath), 
        resourceRef != null? resourceRef.getXPathExpression():"");
    }

    if(newPath == null || "".equals(newPath))
    {
      if(logger.isDebugEnabled())
        logger.debug("Invalid new collection name: " + newPath);
      return null;
    }

    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      // The destination must resolve to a library, because the cast fails for any other node type
      // and the catch block reports the error.
      XhiveLibraryIf newParent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(newPath);
      XhiveLibraryChildIf xnif=xHiveSession.getDatabase().getRoot().getByPath(resourcePath);
      
      if(moving)
      {
        // adoptNode takes the node from its old library, so appending it moves it. importNode with
        // deep=true builds a full copy and leaves the source in place.
        newParent.appendChild(newParent.adoptNode(xnif));
      }
      else
      {
        newParent.appendChild(newParent.importNode(xnif, true));
      }

      xHiveSession.commit();

      return newPath;
    } catch(Exception e) {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      presentMessage(new ErrorMessage(e, messages.getMessage(moving?"Move":"Copy")));
      return null;
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  /**
   * Menu entry that binds an extra AS model. perform reports true even when the user cancels the
   * choice.
   */
  private class AddSchemasAction implements AddSchemasItem
  {
    @Override
    public int getPriority()
    {
      return 6;
    }

    @Override
    public String getLabel()
    {
      return messages.getMessage("Add_AS_models") + "...";
    }

    @Override
    public boolean perform()
    {
      addSchemas();
      return true;
    }

    @Override
    public String getDescription()
    {
      return null;
    }
    
    @Override
    public String getId()
    {
      return "Add_AS_models";
    }
  }

  public void addSchemas()
  {
    XHiveSession session = (XHiveSession)getSession();
    ConnectionContext dialogsProvider = session.getDialogsProvider();

    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      // The catalog comes from the nearest ancestor library with its own catalog, starting at the
      // document's container. The document itself is resolved by its full path.
      XhiveCatalogIf schemasCatalog = findCatalog((XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName()));
      XhiveDocumentIf file = (XhiveDocumentIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());

      // Only ids of the schema type are listed here, whereas setSchema lists ids of every type.
      List regularSchemas = XhiveCatalogRepo.getIdsByType(XhiveCatalogRepo.TYPE_SCHEMA, schemasCatalog);
      String selectedSchema = dialogsProvider.showInputDialog(messages.getMessage("Select") + " " + messages.getMessage("Schema"),
        (String[])regularSchemas.toArray(new String[regularSchemas.size()]), null);
      if(selectedSchema == null || "".equals(selectedSchema))
      {
        if(logger.isDebugEnabled())
          logger.debug("Invalid schema name: " + selectedSchema);
        return;
      }
      
      // Binds the chosen model in addition to any already bound. It does not replace them.
      file.addAS(schemasCatalog.getASModelById(selectedSchema, false));

      xHiveSession.commit();
    }
    catch(Exception e)
    {
      if(logger.isDebugEnabled())
      {
        logger.debug(e, e);
      }
      presentMessage(new ErrorMessage(e, messages.getMessage("Add_AS_models")));
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  private class SetSchemaAction implements SetSchemaItem
  {
    @Override
    public int getPriority()
    {
      return 6;
    }

    @Override
    public String getLabel()
    {
      return messages.getMessage("Set_AS_model") + "...";
    }

    @Override
    public boolean perform()
    {
      setSchema();
      return true;
    }

    @Override
    public String getDescription()
    {
      return null;
    }
    
    @Override
    public String getId()
    {
      return "Set_AS_model";
    }
  }

  /**
   * Makes the chosen catalog model the document's active one, picked from all model types in the
   * nearest catalog. Cancelling or entering an empty value returns before anything is changed.
   */
  public void setSchema()
  {
    XHiveSession session = (XHiveSession)getSession();
    ConnectionContext dialogsProvider = session.getDialogsProvider();

    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      XhiveCatalogIf schemasCatalog = findCatalog((XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName()));
      XhiveDocumentIf file = (XhiveDocumentIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());

      List allSchemas=XhiveCatalogRepo.getIdsByType(XhiveCatalogRepo.TYPE_ALL, schemasCatalog);
      String selectedSchema = dialogsProvider.showInputDialog(messages.getMessage("Select") + " " + messages.getMessage("Schema"),
        (String[])allSchemas.toArray(new String[allSchemas.size()]), null);
      if(selectedSchema == null || "".equals(selectedSchema))
      {
        if(logger.isDebugEnabled())
          logger.debug("Invalid schema name: " + selectedSchema);
        return;
      }

      file.setActiveASModel(schemasCatalog.getASModelById(selectedSchema, false));
      xHiveSession.commit();
    }
    catch (Exception e)
    {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      presentMessage(new ErrorMessage(2, "Could not set schema because of: " + e.getMessage(), null));
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  private class ClearSchemaAction implements ClearSchemaItem
  {
    @Override
    public int getPriority()
    {
      return 6;
    }

    @Override
    public String getLabel()
    {
      return messages.getMessage("Clear_AS_model");
    }

    @Override
    public boolean perform()
    {
      clearSchemas();
      return true;
    }

    @Override
    public String getDescription()
    {
      return null;
    }
    
    @Override
    public String getId()
    {
      return "Clear_AS_model";
    }
  }

  // Removes all AS models bound to the document.
  public void clearSchemas()
  {
     XHiveSession session = (XHiveSession)getSession();

     try
     {
       session.requestAccess();
       XhiveSessionIf xHiveSession = session.getXHiveSession();
       XhiveDocumentIf file = (XhiveDocumentIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());
       // Indexes run from the last item down to zero. For three bound models the order is 2, 1, 0,
       // so indexes still to be visited stay valid if each removal shortens the list.
       ASObjectList osl = file.getBoundASModels();
       // iterate backwards
       for(int i=osl.getLength()-1; i>=0; i--)
       {
         file.removeAS((ASModel)osl.item(i));
       }

       xHiveSession.commit();
     }
     catch (Exception e)
     {
       if(logger.isDebugEnabled())
         logger.debug(e, e);
       presentMessage(new ErrorMessage(2, "Could not clear schema associations because of: " + e.getMessage(), 
         messages.getMessage("Clear_AS_model")));
     }
     catch (Throwable t)
     {
       t.printStackTrace();
     }
    
     finally
     {
       session.rollbackAndCloseResources();
     }
  }

  // Returns the hints of all AS models bound to the document.
  List getSchemaHints() throws ConnectionException
  {
    List hints = new ArrayList();
    XhiveSessionIf xHiveSession = null;
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      xHiveSession = session.getXHiveSession();
      XhiveDocumentIf file = (XhiveDocumentIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());
      ASObjectList osl = file.getBoundASModels();
      for(int i=0; i < osl.getLength(); i++)
      {
        hints.add(((ASModel)osl.item(i)).getHint());
      }
      xHiveSession.commit();
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
    return hints;
  }

  // Walks up the library tree to the nearest library with a local catalog.
  private static XhiveCatalogIf findCatalog(XhiveLibraryIf library)
  {
    // Recursion stops at the first library whose catalog is local. It returns null when no
    // ancestor up to the root has one.
    if(library.hasLocalCatalog())
    {
      return library.getCatalog();
    }
    else
    {
      XhiveLibraryIf parent = library.getParentNode();
      if(parent != null)
      {
        return findCatalog(parent);
      }
    }
    return null;
  }

  /**
   * Returns the active model's hint. It returns null when no model is active, or when access fails
   * with a ConnectionException, which is logged at error level.
   */
  public String getSchemaHint()
  {
    String hint = null;

    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      XhiveDocumentIf file = (XhiveDocumentIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getPath());
      ASModel activeModel=file.getActiveASModel();
      if(activeModel!=null)
      {
        hint=activeModel.getHint();
      }

      xHiveSession.commit();
    }
    catch(ConnectionException cex)
    {
      logger.error(cex,cex);
    }
    finally
    {
      session.rollbackAndCloseResources();
    }

    return hint;
  }

  @Override
  public int getResourceType()
  {
    return 5;
  }

  @Override
  public Map getProperties()
  {
    // Properties are read by the session from the document's full path, not from this object.
    return ((XHiveSession)getSession()).getProperties(resourceLocator.getPath());
  }

  @Override
  public String getTooltip()
  {
    String tooltip = super.getTooltip();
    if(binary)
    {
      tooltip += " (" + messages.getMessage("Binary_content_type") + ")";
    }
    return tooltip;
  }
  
  /**
   * Creates a sibling copy named after this document plus the given suffix; for example,
   * "orders.xml" with "bak" becomes "orders.xml.bak". Any failure is wrapped in IOException.
   */
  @Override
  public FindResource createBackup(String newName) throws IOException
  {
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();
      //find the source document to be copied/backed up
      XhiveLibraryChildIf byPath = xHiveSession.getDatabase().getRoot().getByPath(resourcePath);
      
      //determine the copy parent collection path
      String parentPath  = resourceLocator.getName();
      XhiveLibraryIf newParent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(parentPath);
      String finalName = getName() + "."+ newName;
      // A deep import creates a fresh node in the same container, and it is renamed before it is
      // attached.
      XhiveLibraryChildIf xnif = (XhiveLibraryChildIf)newParent.importNode(byPath, true);
      xnif.setName(finalName);
      
      //replace the backup file if it exists
      XhiveLibraryChildIf existingChild = newParent.get(finalName);
     
      // An earlier backup with the same name is replaced rather than duplicated, so repeated
      // backups overwrite one another.
      if( existingChild != null )
      {
        newParent.replaceChild(xnif, existingChild );
      }
      else
      {
        xnif = (XhiveLibraryChildIf) newParent.appendChild(xnif);
      }
  
      // The view refresh is requested before the commit. It is skipped when no connection handler
      // is available.
      ConnectionHandler connectionHandler = getSession().getDialogsProvider().getConnectionHandler();
      if(connectionHandler != null)
        connectionHandler.refresh(this);
      
      // The returned resource's locator pairs the container path with the final backup name.
      XhiveResource copy = new XhiveResource( (XHiveSession)getSession(), xnif, new XhiveResourcePath( parentPath, xnif.getName()));
      
      xHiveSession.commit();
      
      return copy;
    } catch(Exception e) 
    {
      throw new IOException("Backup cannot be created. Please disable backup option.", e);
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }
}
