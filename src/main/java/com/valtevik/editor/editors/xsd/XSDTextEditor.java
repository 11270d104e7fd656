package com.valtevik.editor.editors.xsd;

import com.valtevik.editor.editors.xml.XMLTextEditor;

/**
 * The editor of XML Schema documents, registered in <code>plugin.xml</code> for their files.
 */
public class XSDTextEditor extends XMLTextEditor {
}
