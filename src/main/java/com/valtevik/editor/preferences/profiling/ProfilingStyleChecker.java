package com.valtevik.editor.preferences.profiling;

import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;

/**
 * Tells the style dialog whether the style it built can be added.
 */
public abstract class ProfilingStyleChecker {

  /**
   * @param profilingAttributeStylePO The style.
   * @return <code>true</code> when the style can be added, for example when no other style has its
   * document type, attribute name and value.
   */
  public abstract boolean check(ProfilingAttributeStylePO profilingAttributeStylePO);
}
