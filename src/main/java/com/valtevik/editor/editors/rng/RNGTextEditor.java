package com.valtevik.editor.editors.rng;

import com.valtevik.editor.editors.xml.XMLTextEditor;

/**
 * The editor of RELAX NG schemas, registered in <code>plugin.xml</code> for their files.
 */
public class RNGTextEditor extends XMLTextEditor {
}
