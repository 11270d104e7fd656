package com.valtevik.editor.editors.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive parts.
 */
public class ListSplitter {

  /**
   * @param list The list.
   * @param size The largest size of a part.
   * @return The parts, in order, each of <code>size</code> items but the last; none for an empty
   * list.
   */
  public static <T> List<List<T>> split(List<T> list, int size) {
    List<List<T>> parts = new ArrayList<List<T>>();
    for (int i = 0; i < list.size(); i += size) {
      parts.add(new ArrayList<T>(list.subList(i, Math.min(list.size(), i + size))));
    }
    return parts;
  }
}
