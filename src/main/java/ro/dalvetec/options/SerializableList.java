package ro.dalvetec.options;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list implementation backed by a {@link ArrayList}, which allows adding only
 * serializable elements (see {@link SerializableCollectionsUtil#isSerializable(Object)}).
 * All other types will throw an exception when trying to add.
 *
 */
public class SerializableList<E> extends ArrayList<E> {

  /**
   * The exception message when the user adds an invalid object to this list.
   */
  private static final String EXCEPTION_MESSAGE =
	  "Invalid object added to list, should have been a PersistentObject.";
  /**
   * Creates an empty SerializableList.
   */
  public SerializableList() {
    super();
  }

    /**
     * Creates an empty <code>SerializableList</code> with the specified initial
     * capacity.
     *
     * @param initialCapacity   The initial capacity of the list
     */
    public SerializableList(int initialCapacity) {
      super(initialCapacity);
    }

    /**
     * Creates a list containing the elements of the specified collection, in
     * the order they are returned by the collection's iterator.
     *
     * @param elements The collection whose elements are to be placed into this list.
     * 
     * @throws InvalidPersistentObjRuntimeException if the input argument is not a
     * {@link SerializableList} and contains non-serializable elements.
     */
    public SerializableList(Collection elements) {
      // Elements are copied first and checked afterwards. A failed check throws out of the
      // constructor, so the half-built list is never handed back.
      super(elements);
      
      // The check is skipped for another SerializableList, because its elements already passed the
      // check when they were added.
      if (!(elements instanceof SerializableList)) {
        for (Object e : elements) {
          if(! SerializableCollectionsUtil.isSerializable(e)){
            throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
          }
        } 
      }
    }
    
    
    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     */
    public void add(int index, E element) {
      // The check runs before the insert, so a rejected element leaves the list and its indices
      // unchanged.
      if(! SerializableCollectionsUtil.isSerializable(element)){
        throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
      }
      super.add(index, element);
    }
    
    /**
     * Inserts the specified element at the end of this List.
     */
    public boolean add(E element) {
      if(!SerializableCollectionsUtil.isSerializable(element)){
        throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
      }
      return super.add(element);
    }
    
    /**
     * Inserts the specified colection at the end of this List.
     */
    public boolean addAll(Collection<? extends E> c) {
      // Every element is checked before any is added, so the call is all-or-nothing.
      if (!(c instanceof SerializableList)) {
        for (Object e : c) {
          if(!SerializableCollectionsUtil.isSerializable(e)){
            throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
          } 
        }
      }
      return super.addAll(c);
    }
    
    /**
     * Inserts the specified colection at the specified position in this List.
     */
    public boolean addAll(int index, Collection<? extends E> c) {
      // All elements are checked before insertion, so a failure leaves the list and its indices
      // unchanged.
      if (!(c instanceof SerializableList)) {
        for (Object e : c) {
          if(!SerializableCollectionsUtil.isSerializable(e)){
            throw new InvalidPersistentObjRuntimeException(EXCEPTION_MESSAGE);
          } 
        }
      }
      return super.addAll(index, c);
    }
    
    @Override
    public Object clone() {
      // super.clone shares the element references. Each slot is then replaced through set, which
      // is not overridden and does no check. An element of an unsupported type becomes null in the
      // clone.
      SerializableList<E> serializableListClone = (SerializableList<E>) super.clone();
      int size = size();
      for(int i = 0; i < size; i++){
        serializableListClone.set(i, (E)SerializableCollectionsUtil.cloneCollectionObject(get(i)));
      }
      return serializableListClone;
    }
 }
