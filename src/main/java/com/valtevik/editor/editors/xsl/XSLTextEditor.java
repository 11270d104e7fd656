package com.valtevik.editor.editors.xsl;

import com.valtevik.editor.editors.xml.XMLTextEditor;
import com.valtevik.editor.util.MarkerUtil;

/**
 * The editor of XSLT stylesheets, registered in <code>plugin.xml</code> for their files.
 */
public class XSLTextEditor extends XMLTextEditor {
  /**
   * Compiles the stylesheet, null before the first validation.
   */
  private XSLValidator validator;

  /**
   * Compiles the stylesheet with Saxon and marks its errors as static errors, with their fixes.
   *
   * @see com.valtevik.editor.editors.xml.AbstractXMLTextEditor#validate()
   */
  @Override
  protected void validate() {
    if (validator == null) {
      validator = new XSLValidator(getDocument());
    }
    showErrors(MarkerUtil.getStaticErrorMarkerType(), validator.validate(String.valueOf(getEditorLocation())));
  }
}
