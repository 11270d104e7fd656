package ro.dalvetec.exml.options.profiling;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;

/**
 * Reads DITAVAL filter files: their <code>prop</code> rules, and each file as a condition set.
 */
public class ConditionSetsImporter {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(ConditionSetsImporter.class.getName());
  /**
   * The document types that DITAVAL files filter.
   */
  public static final String DITA_DOCUMENT_TYPE_PATTERN = "DITA*";

  /**
   * Reads the <code>prop</code> rules of a DITAVAL file.
   *
   * @param file The file.
   * @return For each attribute, in file order, its values and whether each is shown (any action
   * but "exclude"). A rule without a value is kept under the empty value.
   * @throws Exception When the file cannot be read or is not XML.
   */
  public static Map<String, Map<String, Boolean>> readProps(File file) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
    Map<String, Map<String, Boolean>> props = new LinkedHashMap<String, Map<String, Boolean>>();
    NodeList list = root.getElementsByTagName("prop");
    for (int i = 0; i < list.getLength(); i++) {
      Element prop = (Element) list.item(i);
      String att = prop.getAttribute("att").trim();
      if (att.length() > 0) {
        Map<String, Boolean> values = props.get(att);
        if (values == null) {
          values = new LinkedHashMap<String, Boolean>();
          props.put(att, values);
        }
        values.put(prop.getAttribute("val").trim(), !"exclude".equals(prop.getAttribute("action").trim()));
      }
    }
    return props;
  }

  /**
   * Makes a condition set of each DITAVAL file, named after the file: for each attribute, the
   * values the file shows.
   *
   * @param files The DITAVAL files; the ones that cannot be read are skipped.
   * @param existing The sets already defined.
   * @param overwrite <code>false</code> to skip the files whose name is already a set name.
   * @return The new sets.
   */
  public static ProfileConditionsSetInfoPO[] importConditionSets(File[] files,
      ProfileConditionsSetInfoPO[] existing, boolean overwrite) {
    Set<String> names = new LinkedHashSet<String>();
    for (ProfileConditionsSetInfoPO set : existing) {
      names.add(set.getConditionSetName());
    }
    List<ProfileConditionsSetInfoPO> imported = new ArrayList<ProfileConditionsSetInfoPO>();
    for (File file : files) {
      String name = file.getName().replaceFirst("\\.[^.]*$", "");
      if (!overwrite && names.contains(name)) {
        continue;
      }
      try {
        Map<String, String[]> conditions = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, Map<String, Boolean>> prop : readProps(file).entrySet()) {
          List<String> shown = new ArrayList<String>();
          for (Map.Entry<String, Boolean> value : prop.getValue().entrySet()) {
            if (value.getValue() && value.getKey().length() > 0) {
              shown.add(value.getKey());
            }
          }
          conditions.put(prop.getKey(), shown.toArray(new String[0]));
        }
        imported.add(new ProfileConditionsSetInfoPO(name, DITA_DOCUMENT_TYPE_PATTERN, conditions));
        names.add(name);
      } catch (Exception e) {
        logger.warn("Cannot read the DITAVAL file " + file, e);
      }
    }
    return imported.toArray(new ProfileConditionsSetInfoPO[0]);
  }
}
