package ro.dalvetec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists written as one string, such as "Author, XML-Editor".
 */
public class StringListUtil {

  /**
   * Splits a list written as one string.
   * 
   * @param text The text, may be <code>null</code>.
   * @param trim <code>true</code> to trim the items.
   * @param keepEmpty <code>true</code> to keep the empty items.
   * @param separators The separator characters, <code>null</code> for a comma.
   * @return A new mutable list of the items, empty for a <code>null</code> text.
   */
  public static List<String> extractStringList(String text, boolean trim, boolean keepEmpty,
      String separators) {
    List<String> list = new ArrayList<String>();
    if (text != null) {
      String separatorChars = separators == null ? "," : separators;
      int start = 0;
      for (int i = 0; i <= text.length(); i++) {
        if (i == text.length() || separatorChars.indexOf(text.charAt(i)) != -1) {
          String item = text.substring(start, i);
          if (trim) {
            item = item.trim();
          }
          if (keepEmpty || item.length() > 0) {
            list.add(item);
          }
          start = i + 1;
        }
      }
    }
    return list;
  }
}
