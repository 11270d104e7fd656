package ro.dalvetec.ecss.conditions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.ecss.conditions.colors.ProfilingColors;

/**
 * Styles profiling values automatically.
 */
public class ProfilingStylesGenerator {

  /**
   * Gives each empty style of a single value a background of its own among the predefined
   * colors, skipping the colors other styles already use. The "[ANY]" styles and the styles left
   * when the colors run out stay empty.
   *
   * @param styles The styles, changed in place.
   */
  public static void generateStyles(List<ProfilingAttributeStylePO> styles) {
    Set<Integer> used = new HashSet<Integer>();
    for (ProfilingAttributeStylePO style : styles) {
      used.add(style.getBackgroundColor());
    }
    int next = 0;
    for (ProfilingAttributeStylePO style : styles) {
      if (style.isEmpty() && !"[ANY]".equals(style.getAttributeValue())) {
        while (next < ProfilingColors.PREDEFINED_COLORS.length
            && used.contains(ProfilingColors.PREDEFINED_COLORS[next].getRGB())) {
          next++;
        }
        if (next == ProfilingColors.PREDEFINED_COLORS.length) {
          break;
        }
        style.setBackgroundColor(ProfilingColors.PREDEFINED_COLORS[next++].getRGB());
      }
    }
  }
}
