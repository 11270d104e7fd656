/*
 * Checks the collections kept in the options, SerializableList and SerializableLinkedHashMap. They
 * must survive Java serialization with their key order, and clone must copy nested lists,
 * persistent values and arrays while the Integer value is shared. Adding a value that cannot be
 * persisted must throw InvalidPersistentObjRuntimeException and leave the collection unchanged.
 * Entry is the persistent value the tests store, and assertRejected runs each refused call and
 * checks the exception's message. The last test calls
 * SerializableCollectionsUtil.cloneCollectionObject directly.
 */
package ro.dalvetec.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The lists and maps kept in the options.
 */
public class SerializableCollectionsTest {

  /**
   * A value kept in the options.
   */
  static class Entry extends PersistentObject {
    /**
     * Fixed, so the stream written in the round-trip test reads back as the same class version.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Not final, so a test can change a copied Entry and then check that the original still holds
     * its name.
     */
    String name;

    Entry(String name) {
      this.name = name;
    }
  }

  /**
   * @param action An action that adds something not persistable.
   */
  private static void assertRejected(Runnable action) {
    try {
      action.run();
      // Reached only when the action threw nothing; the AssertionError from fail is not caught
      // below, so an accepted value fails the test.
      fail("Accepted");
    } catch (InvalidPersistentObjRuntimeException e) {
      assertTrue(e.getMessage().contains("should have been a PersistentObject"));
    }
  }

  /**
   * A list and a map of persistent values are stored and read back, and copied deeply so that
   * changing the copy leaves the original.
   */
  @Test
  public void persistableListAndMapRoundTrip() throws Exception {
    // The Object element type lets one list hold both an Entry and a String array.
    SerializableList<Object> list = new SerializableList<Object>();
    list.add(new Entry("a"));
    list.add(new String[] {"x", "y"});
    SerializableLinkedHashMap<String, Object> map = new SerializableLinkedHashMap<String, Object>();
    map.put("list", list);
    map.put("number", 3);
    // A null value is accepted and keeps its place: "none" comes back as the third key.
    map.put("none", null);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(map);
    }
    SerializableLinkedHashMap<?, ?> read;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      read = (SerializableLinkedHashMap<?, ?>) in.readObject();
    }
    // Key order survives serialization: list, number, none, the order in which the keys were put.
    assertEquals(Arrays.asList("list", "number", "none"), Arrays.asList(read.keySet().toArray()));
    assertEquals("a", ((Entry) ((SerializableList<?>) read.get("list")).get(0)).name);

    @SuppressWarnings("unchecked")
    SerializableLinkedHashMap<String, Object> copy = (SerializableLinkedHashMap<String, Object>) map.clone();
    SerializableList<?> copiedList = (SerializableList<?>) copy.get("list");
    // The clone holds a new nested list; the next two lines change its Entry and its array so the
    // original can be checked untouched.
    assertNotSame(list, copiedList);
    ((Entry) copiedList.get(0)).name = "changed";
    ((String[]) copiedList.get(1))[0] = "changed";
    assertEquals("a", ((Entry) list.get(0)).name);
    assertEquals("x", ((String[]) list.get(1))[0]);
    // The Integer 3 is not copied, so both maps hold the same instance.
    assertSame(map.get("number"), copy.get("number"));
  }

  /**
   * A map keyed by persistent objects, which are equal only to themselves, is copied with copies
   * of its keys, in their order.
   */
  @Test
  public void mapWithPersistentKeysIsCopied() {
    SerializableLinkedHashMap<Entry, String> map = new SerializableLinkedHashMap<Entry, String>();
    Entry first = new Entry("first");
    map.put(first, "1");
    map.put(new Entry("second"), "2");
    @SuppressWarnings("unchecked")
    SerializableLinkedHashMap<Entry, String> copy = (SerializableLinkedHashMap<Entry, String>) map.clone();
    assertEquals(2, copy.size());
    // The first key in insertion order is the copy of first.
    Entry copiedFirst = copy.keySet().iterator().next();
    assertNotSame(first, copiedFirst);
    assertEquals("first", copiedFirst.name);
    // Looking up by the copied key finds "1", so the copy is keyed by its copied keys.
    assertEquals("1", copy.get(copiedFirst));
    assertEquals(Arrays.asList("1", "2"), Arrays.asList(copy.values().toArray()));
  }

  /**
   * Values that cannot be persisted are refused, and a refused batch adds nothing.
   */
  @Test
  public void refusesValuesThatCannotBePersisted() {
    SerializableList<Object> list = new SerializableList<Object>();
    // Null is allowed, so the list starts with one element; the size check below shows every
    // refused call left it at one.
    list.add(null);
    assertRejected(() -> list.add(new Object()));
    assertRejected(() -> list.add(0, new StringBuilder()));
    // The batch has an acceptable String before the bad Object; the final size of 1 shows "ok" was
    // not added either.
    assertRejected(() -> list.addAll(Arrays.asList("ok", new Object())));
    assertRejected(() -> list.addAll(0, Arrays.asList("ok", new int[0][0])));
    assertRejected(() -> new SerializableList<Object>(Collections.singletonList(new Object())));
    assertEquals(1, list.size());

    SerializableLinkedHashMap<Object, Object> map = new SerializableLinkedHashMap<Object, Object>();
    assertRejected(() -> map.put(new Object(), "v"));
    assertRejected(() -> map.put("k", new Object()));
    Map<Object, Object> batch = new LinkedHashMap<Object, Object>();
    batch.put("ok", "v");
    // A Thread value makes putAll refuse the batch; isEmpty below shows "ok" was not put either.
    batch.put("bad", Thread.currentThread());
    assertRejected(() -> map.putAll(batch));
    assertTrue(map.isEmpty());
  }

  /**
   * What cannot be copied becomes null in the copy.
   */
  @Test
  public void unsupportedValueCopiesAsNull() {
    // An object that cannot be copied gives null, not an exception.
    assertNull(SerializableCollectionsUtil.cloneCollectionObject(new Object()));
    int[] numbers = {1, 2};
    int[] copied = (int[]) SerializableCollectionsUtil.cloneCollectionObject(numbers);
    assertNotSame(numbers, copied);
    assertEquals(2, copied[1]);
  }
}
