package com.valtevik.editor.view;

/**
 * The condition a {@link ConditionalAction} checks to choose the action it runs.
 */
public interface ActionCondition {

  /**
   * @return <code>true</code> when the condition holds.
   */
  boolean isSatisfied();
}
