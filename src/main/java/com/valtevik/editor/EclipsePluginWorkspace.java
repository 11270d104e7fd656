package com.valtevik.editor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;

/**
 * The workspace of the plug-in in Eclipse: its editing areas tell their listeners of the opened
 * editors.
 */
public class EclipsePluginWorkspace implements PluginWorkspace {
  /**
   * The listeners of the main editing area.
   */
  private final List<WSEditorChangeListener> mainAreaListeners = new ArrayList<WSEditorChangeListener>();
  /**
   * The listeners of the DITA Maps Manager.
   */
  private final List<WSEditorChangeListener> ditaMapsAreaListeners = new ArrayList<WSEditorChangeListener>();

  /**
   * @see PluginWorkspace#addEditorChangeListener(WSEditorChangeListener, int)
   */
  @Override
  public void addEditorChangeListener(WSEditorChangeListener listener, int editingArea) {
    listeners(editingArea).add(listener);
  }

  /**
   * Tells the listeners of an area that an editor opened there.
   *
   * @param editorLocation The location of the opened document.
   * @param editingArea The area.
   */
  public void fireEditorOpened(URL editorLocation, int editingArea) {
    for (WSEditorChangeListener listener : new ArrayList<WSEditorChangeListener>(listeners(editingArea))) {
      listener.editorOpened(editorLocation);
    }
  }

  /**
   * @param editingArea An editing area.
   * @return Its listeners.
   */
  private List<WSEditorChangeListener> listeners(int editingArea) {
    return editingArea == DITA_MAPS_EDITING_AREA ? ditaMapsAreaListeners : mainAreaListeners;
  }
}
