package com.valtevik.editor.editors.xml;

/**
 * The editor of XML documents, registered in <code>plugin.xml</code> for <code>.xml</code> files.
 */
public class XMLTextEditor extends AbstractXMLTextEditor {
}
