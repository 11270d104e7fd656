/*
 * Decides which values the serializable list and map accept, and makes deep copies of them for
 * their clone methods. isSerializable(Class) checks the class against a fixed set: String, URL,
 * File, the boxed primitives, SerializableLinkedHashMap, SerializableList and PersistentObject. An
 * array type is judged by its component type. isSerializable(Object) accepts null and otherwise
 * defers to the class check. cloneCollectionObject copies collections and persistent objects
 * through their own clone, shares the other accepted values unchanged, and rebuilds arrays slot by
 * slot.
 */
package ro.dalvetec.options;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Util class for tools related to persistable collections.
 *
 */
public class SerializableCollectionsUtil {
  
  /**
   * The logger.
   */
  private static Logger logger = Logger.getLogger(SerializableCollectionsUtil.class.getName());
  
  /**
   * Checks if the class is serializable.
   * @param type The class
   */
  public static boolean isSerializable(Class type) {
    boolean isSerializable = false;
    
    // Only one array level is unwrapped. String[] passes, but String[][] fails because its
    // component String[] is an array. int[] also fails, because Integer is not assignable from
    // int.
    if (type.isArray()) {
      type = type.getComponentType();
    }
    
    isSerializable = String.class.isAssignableFrom(type) ||
          URL.class.isAssignableFrom(type) ||
          File.class.isAssignableFrom(type) ||
          Boolean.class.isAssignableFrom(type) ||
          Byte.class.isAssignableFrom(type) ||
          Character.class.isAssignableFrom(type) ||
          Short.class.isAssignableFrom(type) ||
          Integer.class.isAssignableFrom(type) ||
          Long.class.isAssignableFrom(type) ||
          Float.class.isAssignableFrom(type) ||
          Double.class.isAssignableFrom(type) ||
          SerializableLinkedHashMap.class.isAssignableFrom(type) ||
          SerializableList.class.isAssignableFrom(type) ||
          PersistentObject.class.isAssignableFrom(type);
    
    return isSerializable;
  }
  
  /**
   * Checks if the object is serializable.
   * @param object The object
   */
  public static boolean isSerializable(Object object) {
    boolean isSerializable = false;

    if (object == null) {
      isSerializable = true;
    } else {
      // Null counts as serializable, so the list and map may hold null keys, values or elements.
      isSerializable = isSerializable(object.getClass());
    }

    return isSerializable;
  }

  

  /**
   * Copy the given object so that the changes done to the result does not
   * modify in any way the given object.
   * 
   * @param object
   *          The object to copy.
   * @return The copy object.
   */
  public static Object cloneCollectionObject(Object object) {

    Object clone = null;

    if (object == null) {
      clone = null;

    } else if (object instanceof PersistentObject) {
      clone = ((PersistentObject) object).clone();

    } else if (object instanceof SerializableList) {
      clone = ((SerializableList) object).clone();

    } else if (object instanceof SerializableLinkedHashMap) {
      clone = ((SerializableLinkedHashMap) object).clone();

    } else if (object instanceof String) {
      // Strings and boxed values are immutable, so the copy shares the same instance.
      clone = object;
      
    } else if (object instanceof Boolean) {
      clone = object;
    } else if (object instanceof java.lang.Integer) {
      clone = object;
    } else if (object instanceof java.lang.Long) {
      clone = object;
    } else if (object instanceof URL) {
      clone = object;
    } else if (object instanceof java.io.File) {
      clone = object;
    } else if (object instanceof java.lang.Byte) {
      clone = object;
    } else if (object instanceof java.lang.Character) {
      clone = object;
    } else if (object instanceof java.lang.Short) {
      clone = object;
    } else if (object instanceof java.lang.Float) {
      clone = object;
    } else if (object instanceof java.lang.Double) {
      clone = object;
    } else if (object.getClass().isArray()) {
      int count = Array.getLength(object);
      // The new array has the same component type and length. Each slot gets a recursive copy, so
      // a nested SerializableList inside an array is copied as well.
      clone = Array.newInstance(object.getClass().getComponentType(), new int[] {count});
      for (int i = 0; i < count; i++) {
        Array.set(clone, i, cloneCollectionObject(Array.get(object, i)));
      }
    } else {
      // An unsupported class throws nothing here. It is logged, and null is returned in its place.
      logger.error("Serializable list does not support the class: " + object.getClass());
    }

    return clone;
  }
}
