package com.valtevik.editor.view;

import com.valtevik.editor.BaseAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;

/**
 * Chose running an action depending on a condition.
 * 
 */


public class ConditionalAction extends BaseAction {

	/**
	 * Conditional actions.
	 */
	private IAction trueAction;
	private IAction falseAction;
	
	/**
	 * Condition holder.
	 */
	private ActionCondition condition;
	
	/**
	 * Constructor.
	 * 
	 * @param text
	 * @param tooltipText
	 * @param descriptor
	 */
	public ConditionalAction(
			String text,
			String tooltipText,
			ImageDescriptor descriptor) {
		super(text, tooltipText, descriptor);
	}

	
	
	/**
	 * Set conditional actions and condition.
	 * 
	 * @param trueAction
	 * @param falseAction
	 * @param condition
	 */
	public void setActions(IAction trueAction, IAction falseAction, ActionCondition condition) {
		// May be called again to replace all three. Any of them may be null.
		this.condition = condition;
		this.trueAction = trueAction;
		this.falseAction = falseAction;
	}

	@Override
	public final void handleEvent(Event event) {
		// Events go through the same condition check as runSelectedAction.
		runSelectedAction();
	}

	/**
	 * Executes the action depending on the condition check.
	 */
	@Override
	public final void runSelectedAction() {
		// A null condition counts as satisfied, so trueAction runs. A null or disabled chosen
		// action does nothing, with no fallback to the other.
		boolean conditionSatisfied =  condition == null || condition.isSatisfied();
		IAction action = conditionSatisfied ? trueAction : falseAction;
		if(action != null && action.isEnabled()){
			action.run();
		}
	}

}
