package ro.dalvetec.util.attributes;

import org.xml.sax.ext.Attributes2Impl;

/**
 * SAX attributes built from qualified names, in the order they are added.
 */
public class AttributeMap extends Attributes2Impl {

  /**
   * Adds a CDATA attribute without a namespace URI.
   *
   * @param qName The qualified name, with its prefix if any (for example "xml:lang").
   * @param value The value.
   * @param specified <code>true</code> if the value was given in the source, <code>false</code>
   *          if it is a default.
   */
  public void addAttribute(String qName, String value, boolean specified) {
    String localName = qName.substring(qName.indexOf(':') + 1);
    addAttribute("", localName, qName, "CDATA", value);
    setSpecified(getLength() - 1, specified);
  }
}
