package ro.dalvetec.exml.workspace.api;

import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;

/**
 * The workspace a plug-in sees: its editing areas and their editors.
 */
public interface PluginWorkspace {
  /**
   * The editing area of the documents.
   */
  int MAIN_EDITING_AREA = 0;
  /**
   * The editing area of the DITA Maps Manager.
   */
  int DITA_MAPS_EDITING_AREA = 1;

  /**
   * @param listener Told when an editor opens in the area.
   * @param editingArea {@link #MAIN_EDITING_AREA} or {@link #DITA_MAPS_EDITING_AREA}.
   */
  void addEditorChangeListener(WSEditorChangeListener listener, int editingArea);
}
