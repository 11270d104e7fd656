package com.valtevik.editor.editors.sch;

import com.valtevik.editor.editors.xml.XMLTextEditor;

/**
 * The editor of Schematron schemas, registered in <code>plugin.xml</code> for their files.
 */
public class SCHTextEditor extends XMLTextEditor {
}
