package com.valtevik.editor.editors.wsdl;

import com.valtevik.editor.editors.xml.XMLTextEditor;

/**
 * The editor of WSDL documents, registered in <code>plugin.xml</code> for their files.
 */
public class WSDLTextEditor extends XMLTextEditor {
}
