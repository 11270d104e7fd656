package com.valtevik.editor.editors;

import java.util.Collection;

/**
 * An editor that collects the IDs its document declares while it validates the document.
 */
public interface IdCollectingEditor {

  /**
   * @return The IDs collected, cleared when the collected ones are stale.
   */
  Collection<String> getIdCollector();
}
