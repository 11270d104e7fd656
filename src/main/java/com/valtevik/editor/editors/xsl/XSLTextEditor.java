package com.valtevik.editor.editors.xsl;

import com.valtevik.editor.editors.xml.XMLTextEditor;

/**
 * The editor of XSLT stylesheets, registered in <code>plugin.xml</code> for their files.
 */
public class XSLTextEditor extends XMLTextEditor {
}
