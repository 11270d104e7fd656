package com.valtevik.editor.dialogs;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Gives a viewer the elements of its input list, in order.
 */
public class ListContentProvider extends ArrayContentProvider {
}
