package com.valtevik.editor.editors.xsl;

import com.valtevik.editor.editors.xml.XMLTextEditor;
import com.valtevik.editor.util.MarkerUtil;

import java.util.Arrays;

import org.w3c.dom.Document;

import ro.dalvetec.exml.editor.refactoring.RefactoringSupport;
import ro.dalvetec.exml.modules.type.ModuleType;

/**
 * The editor of XSLT stylesheets, registered in <code>plugin.xml</code> for their files.
 */
public class XSLTextEditor extends XMLTextEditor {

  /**
   * @return A DOM of the edited document whose nodes keep their offsets in it, null when the
   * document is not well-formed.
   */
  public Document getDocumentAdaptor() {
    return RefactoringSupport.parse(getDocument().get());
  }

  /**
   * @return What tells the type of the edited document: the editor itself.
   */
  public XSLTextEditor getDocumentTypeProvider() {
    return this;
  }

  /**
   * @return The module type whose files have the extension of the edited file, null when none.
   */
  public ModuleType getDocumentType() {
    String extension = getEditedIFile() != null ? getEditedIFile().getFileExtension() : null;
    for (ModuleType type : ModuleType.values()) {
      if (extension != null && Arrays.asList(type.getExtensions()).contains(extension.toLowerCase())) {
        return type;
      }
    }
    return null;
  }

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
