/*
 * Builds and parses the locators for Xhive documents and schemas. getPath gives the database
 * lookup path, and toPath/parse turn the locator into a string tagged with its type and back. A
 * schema locator places its catalog id as a path segment between the folder and the name.
 */
package ro.dalvetec.db.nxd.nativexml.xhive;

import ro.dalvetec.db.ResourceNames;
import ro.dalvetec.db.nxd.NXDLocator;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberFormatException;

/**
 * Locator for Xhive documents and schemas, made of a collection path and a resource name.
 * Schema locators also carry the catalog id of the schema.
 */
public class XhiveResourcePath extends NXDLocator
{
  protected static final String DOCUMENT_TYPE="DOCUMENT";
  protected static final String SCHEMA_TYPE="SCHEMA";

  /**
   * Either DOCUMENT_TYPE or SCHEMA_TYPE. The no-argument constructor leaves it null until parse
   * sets it.
   */
  public String type;

  private String folder;
  
  private String schemaId="";

  public XhiveResourcePath()
  {
    super("");
  }

  public XhiveResourcePath(String folder, String name)
  {
    super(ResourceNames.normalize(name));
    type=DOCUMENT_TYPE;
    this.folder=folder;
  }
  
  public XhiveResourcePath(String folder, String name, long schemaId)
  {
    super(ResourceNames.normalize(name));
    type=SCHEMA_TYPE;
    this.folder=folder;
    this.schemaId=""+schemaId;
  }

  @Override
  public String getName() 
  {
    // Returns the containing folder, not the resource name, and callers use this to resolve the
    // parent library.
    return folder;
  }
  
  @Override
  public String getPath() 
  {
    if(SCHEMA_TYPE.equals(type))
    {
      // For example, folder "db/lib", id 12 and name "a.xsd" give "db/lib/12/a.xsd". An empty
      // folder gives "12/a.xsd".
      return  folder+ (folder.length() == 0?"":"/")+schemaId+"/"+resourceName;
    }
    else //DOCUMENT_TYPE
    {
      return folder+ (folder.length() == 0?"":"/") +resourceName;
    }
  }  

  // Splits a path produced by toPath() back into type, folder, schema id and name.
  public void parse(String resourcePath)
  {
    int lastSlashIndex = resourcePath.lastIndexOf('/');
    // A path with no slash leaves every field unchanged.
    if(lastSlashIndex != -1)
    {
      String container = resourcePath.substring(0, lastSlashIndex);
      resourceName = ResourceNames.normalize(resourcePath.substring(lastSlashIndex + 1));
      // For example, "SCHEMA/db/lib/12/a.xsd" leaves the container "/db/lib/12" once the prefix is
      // removed. That yields the folder "/db/lib", with its leading slash kept, and the schema id
      // "12".
      if(container.startsWith(SCHEMA_TYPE))
      {
        container = container.substring(SCHEMA_TYPE.length());
        type = SCHEMA_TYPE;
        int lastSlash=container.lastIndexOf("/");
        if(lastSlash!=-1)
        {
          folder = container.substring(0, lastSlash);
          schemaId = container.substring(lastSlash+1);
        }
        else
        {
          folder="";
          schemaId=container;
        }
      }
      else
      {
        type = DOCUMENT_TYPE;
        folder = container;
      }
    }
  }

  public String toPath()
  {
    if(SCHEMA_TYPE.equals(type))
    {
    String path=folder+(folder.length()==0?"":"/")+schemaId;
    if(!path.startsWith("/"))
      path="/"+path;
      return type + path +"/"+ResourceNames.baseName(resourceName);
    }
    else
    {
      return folder+(folder.length()==0?"":"/")+ResourceNames.baseName(resourceName);
    }
  }

  public long getCatalogId() throws NumberFormatException
  {
    return IntParser.parseLong(schemaId);
  }
  
  public boolean isSchema() {
	  return SCHEMA_TYPE.equals(type);
  }
}
