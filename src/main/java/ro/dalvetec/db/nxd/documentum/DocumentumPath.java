package ro.dalvetec.db.nxd.documentum;

import java.util.ArrayList;

import ro.dalvetec.db.nxd.NXDLocator;

/**
 * Documentum access helper. A documentum path has the form: [$CO$/][$VD$/]folder/[type$]name
 */
public class DocumentumPath extends NXDLocator {

  /**
   * Prefix for component.
   */
  public static final String COMPONENT_PREFIX = "$CO$/";

  /**
   * Prefix for virtual document.
   */
  public static final String VIRTUAL_DOC_PREFIX = "$VD$/";

  /**
   * The type name if any.
   */
  public String typeName;

  /**
   * If this is a component. A component can be also like a rendition.
   */
  public boolean isComponent = false;

  /**
   * If this is a virtual document or not. 
   */
  public boolean isVirtualDoc = false;

  /**
   * @param objId Object id.
   * @param folderPath Folder path.
   * @param fullName Full name.
   */
  public DocumentumPath(String objId, String folderPath, String fullName){
    this(objId, folderPath, fullName, false);
  }

  /**
   * @param objId Object id.
   * @param folderPath Folder path.
   * @param fullName Full name.
   * @param isVirtualDoc True if this is a virtual document.
   */
  public DocumentumPath(String objId, String folderPath, String fullName, boolean isVirtualDoc){
    // The object id is passed in the objectType position, so it becomes typeName. It then appears
    // as "id$" in the qualified string and takes part in equals and hashCode.
    this(objId, folderPath, fullName, isVirtualDoc, false);
  }

  /**
   * @param objectType Object type.
   * @param folderPath Folder path.
   * @param name Name.
   * @param isVirtualDoc True if this is a virtual document.
   * @param isComponent True if the item is a component.
   */
  public DocumentumPath(String objectType, String folderPath, String name, boolean isVirtualDoc, boolean isComponent){
    super(name);
    this.typeName = objectType;
    // This locator always holds exactly one parent folder path.
    this.parentPaths = new ArrayList(1);
    this.parentPaths.add(folderPath);
    this.isVirtualDoc = isVirtualDoc;
    this.isComponent = isComponent;
  }

  /**
   * Documentum path. The following formats are supported: object_id, folder, folder$name.
   * 
   * @param path Documentum path.
   */
  public DocumentumPath(String path) {
    // The component prefix is tested before the virtual-document prefix, matching the order
    // getQualifiedString writes them. For "$CO$/$VD$/docs/xml$a.xml" the fields become component,
    // virtual, parent "docs", type "xml" and name "a.xml".
    super(null);
    if(path.startsWith(DocumentumPath.COMPONENT_PREFIX)) {
      this.isComponent = true;
      path = path.substring(DocumentumPath.COMPONENT_PREFIX.length());
    }
    if(path.startsWith(DocumentumPath.VIRTUAL_DOC_PREFIX)) {
      this.isVirtualDoc = true;
      path =  path.substring(DocumentumPath.VIRTUAL_DOC_PREFIX.length());
    }
    int pos = path.lastIndexOf('/');
    int pos2 = path.lastIndexOf('$');
    // A '$' counts as the type separator only after the last '/', so a '$' inside a folder name
    // does not split it. For "docs/a" the type is null and the name is "a".
    if(pos2 != -1 && pos2 > pos) {
      this.typeName = path.substring(pos + 1, pos2);
    } else {
      this.typeName = null;
      pos2 = pos;
    }    
    // With neither '/' nor '$' the name stays null. Without a '/' the parent is the root folder.
    if(pos2 != -1) {
      name = path.substring(pos2 + 1);
    }

    parentPaths = new ArrayList(1);
    parentPaths.add(pos != -1 ? path.substring(0, pos) : "");
  }
  
  /**
   * @return The type name.
   */
  @Override
  public String getTypeName() {
    return this.typeName;    
  }
  
  /**
   * @return Return the parent path.
   */
  private String getParentFolderPath() {
    // A relative folder gets a leading '/', so "docs" and "/docs" produce the same path and
    // compare equal.
    String folderPath = (String)parentPaths.get(0);
    if(!folderPath.startsWith("/")) {
      folderPath = "/" + folderPath;
    }
    return folderPath;    
  }
  
  /**
   * Get the path of the document without the prefixes and the type name.
   * This will be '/folder/name'.
   * 
   * @return The path. 
   */
  public final String getFullPath(){
    return getParentFolderPath() + '/' + name;
  }
  
  /**
   * Get the qualified string path.
   * This will be for instance: $CO$/$VD$/folder/type$name.
   *  
   * @return qualified string path.
   */
  public final String getQualifiedString(){
    // For component, virtual, folder "docs", type "xml" and name "a.xml" this gives
    // "$CO$/$VD$//docs/xml$a.xml". Parsing that string back through the String constructor
    // restores the same fields.
    return 
    	((isComponent)?DocumentumPath.COMPONENT_PREFIX:"") + 
    	((isVirtualDoc)?DocumentumPath.VIRTUAL_DOC_PREFIX:"") + 
      getParentFolderPath() + '/'+ 
      ((typeName != null)?(typeName + '$'):"") + name;
  }

  /**
   * @return The full path.
   */
  @Override
  public String getPath() {
    return getFullPath();
  }

  /**
   * @return Path to string.
   */
  @Override
  public String toString() {
    return getQualifiedString();
  }

  /**
   * @param object Object.
   * @return True if equal.
   */
  @Override
  public boolean equals(Object object) {
    // Equality and hashCode both use the qualified string, so they stay consistent. The prefixes
    // and type affect equality even though getPath ignores them.
    if(object instanceof DocumentumPath) {
      DocumentumPath d = (DocumentumPath)object;
      return getQualifiedString().equals(d.getQualifiedString());
    }
    return false;
  }

  /**
   * @return Hashcode of the qualified string of this object.
   */
  @Override
  public int hashCode() {
    return getQualifiedString().hashCode();
  }
}
