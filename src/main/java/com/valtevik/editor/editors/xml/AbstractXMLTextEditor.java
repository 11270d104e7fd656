package com.valtevik.editor.editors.xml;

import com.valtevik.editor.editors.OxygenBaseEditor;

/**
 * The text editor of XML documents.
 */
public abstract class AbstractXMLTextEditor extends OxygenBaseEditor {
}
