/*
 * Shared string constants for Documentum object type names, attribute names and a few plain
 * values. Classes such as the folder node implement the interface to use them unqualified, and
 * others refer to them through the interface name.
 */
package ro.dalvetec.db.nxd.documentum;

public interface DocumentumAttributes {
  
  /**
   * Interface fields are implicitly public, static and final, so each constant is shared and needs
   * no instance.
   */
  public final String FOLDER_OBJECT_TYPE = "dm_folder";
  public final String CABINET_OBJECT_TYPE = "dm_cabinet";
  public final String FORMAT_OBJECT_TYPE = "dm_format";
  public final String DOCUMENT_OBJECT_TYPE = "dm_document";


  public final String OBJECT_NAME_ATTR = "object_name";
  public final String TITLE_ATTR = "title";
  public final String SUBJECT_ATTR = "subject";
  public final String OBJECT_ID_ATTR = "r_object_id";
  public final String FOLDER_PATH_ATTR = "r_folder_path";
  public final String IS_VIRTUAL_DOC_ATTR = "r_is_virtual_doc";
  public final String LINK_COUNT_ATTR = "r_link_cnt"; 
  public final String LINK_HIGH_COUNT_ATTR = "r_link_high_cnt";
  public final String OBJECT_TYPE_ATTR = "r_object_type";
  public final String CONTENT_TYPE_ATTR = "a_content_type";
  public final String NAME_ATTR = "name";
  public final String DESCRIPTION_ATTR = "description";
  public final String XML_TYPE = "xml";
  public final String UNKNOWN_VALUE = "unknown";
  
  public final String LOCK_OWNER_ATTR = "r_lock_owner";
  public final String LOCK_DATE_ATTR = "r_lock_date";
  public final String LOCK_MACHINE_ATTR = "r_lock_machine";
  
  /**
   * The version utility reads this property, drops anything from the first ';' onward and parses
   * the rest as major.minor.
   */
  public final String VERSION_LABEL_ATTR = "r_version_label";
  
  public final String LOG_ENTRY_ATTR = "log_entry";
  public final String CONTENTS_ID_ATTR = "i_contents_id";
  
  public final String CHILD_ID_ATTR = "child_id";
  public final String COMPONENT_ID_ATTR = "component_id";
 
}
