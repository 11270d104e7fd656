/*
 * Represents one AS model (schema) in an Xhive library catalog as a leaf resource that can be
 * removed, renamed, opened and made or unmade the catalog's default. Operations resolve the
 * container library from the locator's getName(), take its catalog and find the model again by the
 * stored catalog id. Each runs between requestAccess and commit, with rollbackAndCloseResources in
 * a finally block. getAction decides, from the parent XhiveCatalogRepo's default schema id and the
 * schema's namespace, whether setting or clearing the default is offered.
 */
package ro.dalvetec.db.nxd.nativexml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveCatalogIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.as.ASModel;

import ro.dalvetec.db.actions.ActionBase;
import ro.dalvetec.db.actions.ClearDefaultSchemaItem;
import ro.dalvetec.db.actions.EditItem;
import ro.dalvetec.db.actions.HiddenItem;
import ro.dalvetec.db.actions.MoveCopyAction;
import ro.dalvetec.db.actions.RemoveItem;
import ro.dalvetec.db.actions.ResourceOpener;
import ro.dalvetec.db.actions.SetDefaultSchemaItem;
import ro.dalvetec.db.core.ErrorMessage;
import ro.dalvetec.db.core.ResourceRef;
import ro.dalvetec.db.errors.ConnectionException;
import ro.dalvetec.db.nxd.ChildResource;
import ro.dalvetec.db.nxd.MoveCopyActionImpl;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.db.nxd.NXDSession;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.ui.ViewContext;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.URLUtil;

public class XhiveSchemaResource extends ChildResource
{
  private static Logger logger = Logger.getLogger(XhiveSchemaResource.class.getName());

  /**
   * The model's hint is used as this resource's display name, and rename changes it.
   */
  private String hint;
  private String namespace;
  /**
   * Stable key used to find the model in the catalog again on every operation.
   */
  long catalogId;

  public XhiveSchemaResource(NXDSession session, ASModel schemaModel, String namespace, NXDLocator nxdLocator)
  {
    super(session, nxdLocator);

    hint = schemaModel.getHint();
    catalogId = schemaModel.getCatalogId();
    this.namespace = namespace;
  }

  @Override
  public String getName()
  {
    return hint;
  }

  @Override
  public void remove() throws ConnectionException
  {
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      // Uses the container library's catalog directly and does not search ancestors for one.
      XhiveLibraryIf parent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      XhiveCatalogIf catalog = parent.getCatalog();
      ASModel schema = catalog.getASModelByCatalogId(catalogId);
      catalog.removeASModel(schema);
      
      xHiveSession.commit();
    }
    catch (Exception e)
    {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      throw new ConnectionException(e, this);
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }
  
  @Override
  protected boolean rename()
  {
    XHiveSession session = (XHiveSession)getSession();
    String newName = session.getDialogsProvider().showInputDialog(messages.getMessage("Enter_document_name"), null, getName());
    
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

      XhiveLibraryIf parent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      XhiveCatalogIf catalog = parent.getCatalog();
      ASModel model = catalog.getASModelByCatalogId(catalogId);
      // Renaming changes only the model's hint. The catalog id stays the same, so later lookups
      // still work.
      model.setHint(newName);
      
      xHiveSession.commit();
      return true;
    } catch(Exception e) {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      presentMessage(new ErrorMessage(e, messages.getMessage("Rename")));
      return false;
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  @Override
  protected String selectCopyTarget(ResourceRef resourceRef, ViewContext viewContext)
  {
    // Do nothing for schemas
    return null;
  }

  @Override
  protected String selectMoveTarget(ResourceRef resourceRef, ViewContext viewContext)
  {
    // Do nothing for schemas
    return null;
  }

  @Override
  public boolean acceptsChildren() 
  {
    // Schemas are leaves, so attempts to add children are always refused.
    return false;
  }

  @Override
  public boolean addChild(Object object, boolean toPrepend) 
  {
    return false;
  }

  /**
   * Menu entry that makes this schema the catalog default. Its perform returns false after running
   * setDefaultSchema.
   */
  private class SetDefaultSchemaAction implements SetDefaultSchemaItem
  {
    @Override
    public int getPriority()
    {
      return 6;
    }
    
    @Override
    public String getLabel()
    {
      return XhiveSchemaResource.getBundle().getMessage("Set_default_schema");
    }
    
    @Override
    public String getId()
    {
      return "Set_default_schema";
    }
    
    @Override
    public boolean perform()
    {
      setDefaultSchema();
      return false;
    }
    
    @Override
    public String getDescription()
    {
      return null;
    }
  }

  public void setDefaultSchema()
  {
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      XhiveLibraryIf parent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      XhiveCatalogIf catalog = parent.getCatalog();
      ASModel schema = catalog.getASModelByCatalogId(catalogId);
      // If no model has this id, nothing is changed, but the commit still runs.
      if(schema!=null)
      {
        catalog.setDefaultASModel(schema);
      }
     
      xHiveSession.commit();
    } catch (Exception e) {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      presentMessage(new ErrorMessage(e, null));
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  public void clearDefaultSchema()
  {
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      XhiveLibraryIf parent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      XhiveCatalogIf catalog = parent.getCatalog();
      // Clears the default for the whole catalog, whichever model held it.
      catalog.setDefaultASModel(null);

      xHiveSession.commit();
    } catch (Exception e) {
      if(logger.isDebugEnabled())
        logger.debug(e, e);
      presentMessage(new ErrorMessage(e, messages.getMessage("Clear_AS_model")));
    }
    finally
    {
      session.rollbackAndCloseResources();
    }
  }

  private class ClearDefaultSchemaAction implements ClearDefaultSchemaItem
  {
    @Override
    public int getPriority()
    {
      return 6;
    }
    
    @Override
    public String getLabel()
    {
      return XhiveSchemaResource.getBundle().getMessage("Clear_default_schema");
    }
    
    @Override
    public String getId()
    {
      return "Clear_default_schema";
    }
    
    @Override
    public String getDescription()
    {
      return null;
    }
    
    @Override
    public boolean perform()
    {
      int yesNo = getSession().getDialogsProvider().showConfirmDialog(messages.getMessage("Are_you_sure_continue"));
      // Only a dialog result of 0 clears the default. Any other answer returns false with nothing
      // changed.
      if(yesNo == 0) 
      {
        clearDefaultSchema();
        return true;
      } 
      else 
      {
        return false;
      }
    }
  }
  
  @Override
  public ActionBase getAction(Class actionClass)
  {
    if(RemoveItem.class.equals(actionClass))
    {
      return new RemoveAction();
    }
    if(SetDefaultSchemaItem.class.equals(actionClass))
    {
      // Both default-schema checks cast the parent to XhiveCatalogRepo and compare its default id
      // with this schema's catalog id.
      XhiveCatalogRepo catalogRepo = (XhiveCatalogRepo)getParent();
      Long id = catalogRepo.getDefaultSchemaId();
      // Setting the default is offered only for models whose namespace equals the fixed namespace
      // URI in the code, and only when the catalog has no default or a different one. For example,
      // with default 7 and this id 9, Set is offered.
      if(namespace.equals("http://www.w3.org/TR/REC-xml") &&
        (id == null || !id.equals(IntParser.toLong(catalogId))))
      {
        return new SetDefaultSchemaAction();
      }
      return null;
    }
    if(ClearDefaultSchemaItem.class.equals(actionClass))
    {
      XhiveCatalogRepo catalogRepo = (XhiveCatalogRepo)getParent();
      Long id = catalogRepo.getDefaultSchemaId();
      // Clearing is the reverse case. With default 7 and this id 7, Clear is offered and Set is
      // not.
      if(namespace.equals("http://www.w3.org/TR/REC-xml") &&
        (id != null && id.equals(IntParser.toLong(catalogId))))
      {
        return new ClearDefaultSchemaAction();
      }
      if(MoveCopyAction.class.equals(actionClass))
      {
        return new MoveCopyActionImpl(this);
      }
      return null;
    }
    // Hidden and edit actions are never offered for schemas. Every other action class is left to
    // the parent class.
    if(!HiddenItem.class.equals(actionClass) && !EditItem.class.equals(actionClass))
    {
      return super.getAction(actionClass);
    }
    return null;
  }

  @Override
  public boolean openResource(ResourceOpener resourceOpener)
  {
    try
    {
      NXDSession session = (NXDSession)getSession();
      URL resourceURL = session.createResourceURL(resourceLocator);
      // don't over specify the content types.
      String ext = URLUtil.getExtension(resourceLocator.resourceName);
      // A name without an extension is opened as text/xml. Otherwise no content type is passed.
      if (ext.equals("")) {
    	  resourceOpener.open(resourceURL, "text/xml", this);
      }
      else
      {
    	  resourceOpener.open(resourceURL, null, this);
      }
    }
    catch (IOException e)
    {
      // An open failure is reported with the locator and the exception text, and false is
      // returned.
      String msg = messages.getMessage("Could_not_open_the_resource") + " " + resourceLocator + " " + e.getMessage();
      presentMessage(new ErrorMessage(2, msg, null));
      return false;
    }

    return true;
  }

  @Override
  public int getResourceType()
  {
    return 6;
  }

  // Collects the schema properties shown in the resource properties table.
  @Override
  public Map getProperties()
  {
    Map properties = null;
    XHiveSession session = (XHiveSession)getSession();
    try
    {
      session.requestAccess();
      XhiveSessionIf xHiveSession = session.getXHiveSession();

      XhiveLibraryIf parent = (XhiveLibraryIf)xHiveSession.getDatabase().getRoot().getByPath(resourceLocator.getName());
      XhiveCatalogIf catalog = parent.getCatalog();
      ASModel schema = catalog.getASModelByCatalogId(catalogId);
      // LinkedHashMap keeps entries in insertion order: Hint, Location, Schema type, Default AS
      // Model.
      properties = new LinkedHashMap();
      properties.put("Hint", schema.getHint());
      properties.put("Location", schema.getLocation());
      String type = "DTD";
      // Any model that does not represent an XML Schema is labelled DTD.
      if(schema.representsXMLSchema())
      {
        type = "XML Schema";
      }
      properties.put("Schema type", type);
      ASModel defaultSchema = catalog.getDefaultASModel();
      boolean isDefaultSchema = false;
      // The schema counts as the default only when a default exists and its catalog id matches
      // this model's.
      if(defaultSchema != null && defaultSchema.getCatalogId() == schema.getCatalogId())
      {
        isDefaultSchema = true;
      }
      properties.put("Default AS Model", String.valueOf(isDefaultSchema));
    }
    catch(ConnectionException cex)
    {
      // On a ConnectionException the method returns null instead of a partial map.
      if(logger.isDebugEnabled())
        logger.debug(cex, cex);
    }
    finally
    {
      session.rollbackAndCloseResources();
    }

    return properties;
  }

  /**
   * Gives the inner action classes the shared message bundle for their labels.
   */
  static Messages getBundle()
  {
    return messages;
  }
}
