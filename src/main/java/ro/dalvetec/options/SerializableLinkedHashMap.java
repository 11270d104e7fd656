package ro.dalvetec.options;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map implementation backed by a {@link LinkedHashMap}, which allows adding
 * only serializable keys and values (see {@link SerializableCollectionsUtil#isSerializable(Object)}).
 * All other types will throw an exception when trying to add.
 */
public class SerializableLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

  /**
   * The exception message when the user adds an invalid object to this map.
   */
  private static final String EXCEPTION_MESSAGE =
      "Invalid object added to map, should have been a PersistentObject.";


  /**
   * Creates an empty map.
   */
  public SerializableLinkedHashMap() {
    super();
  }


  /**
   * Creates an empty <code>SerializableLinkedHashMap</code> with the specified initial
   * capacity.
   *
   * @param initialCapacity
   *          The initial capacity of the map
   */
  public SerializableLinkedHashMap(int initialCapacity) {
    super(initialCapacity);
  }


  /**
   * Inserts the specified element at the end of this Map.
   */
  public V put(K key, V value) {
    // Key and value are both checked before super.put, so a rejected pair leaves the map
    // unchanged.
    if(!SerializableCollectionsUtil.isSerializable(key)){
      throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
    }
    if(!SerializableCollectionsUtil.isSerializable(value)){
      throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
    }
    return super.put(key, value);
  }


  /**
   * Inserts the specified map in this map. Throws an exception when the given map
   * contains non-serializable keys or values.
   */
  public void putAll(Map<? extends K, ? extends V> m) {
    
    // Every entry is checked before any is inserted, so one bad key or value rejects the whole map
    // and adds nothing.
    Set<?> keySet = m.keySet();
    for(Object key : keySet){
      if(!SerializableCollectionsUtil.isSerializable(key)){ // if trying to add a non-PersistentObject.
        throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
      }
      if(!SerializableCollectionsUtil.isSerializable(m.get(key))){
        throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
      }
    }
    super.putAll(m);
  }

  
  
  
  @Override
  public Object clone() {
    
    // super.clone copies only the entry references. The clone is emptied and the loop below puts
    // in copies of this map's entries, in their insertion order, through put, which repeats the
    // serializable check. A copied key need not equal its original.
    SerializableLinkedHashMap<K, V> mapClone = (SerializableLinkedHashMap<K, V>)super.clone();
    mapClone.clear();
    Set<K> keys = keySet();
    for (K key : keys) {
      V value = get(key);
      
      mapClone.put((K)SerializableCollectionsUtil.cloneCollectionObject(key),
                  (V) SerializableCollectionsUtil.cloneCollectionObject(value));
    }
    
    return mapClone;
  }
}
