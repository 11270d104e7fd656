/*
 * Hosts a set of custom controls that subclasses build, and passes the editor-tracking switches
 * and disposal on to them. The base page calls createCustomControls, which hands the work to
 * doCreateCustomControls. The follow and dispose methods then walk the inherited customControls
 * map and reach each hosted widget.
 */
package com.valtevik.editor.view;

import com.valtevik.editor.editors.xml.AbstractXMLTextEditor;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.exml.editor.tracking.EditorChangesFollower;

/**
 * A page that hosts a group of {@link CustomControl} controls.
 */
public abstract class AbstractCustomControlsPage extends PageBase implements EditorChangesFollower {
  
  /**
	 * The associated editor.
	 */
  protected AbstractXMLTextEditor editor;
  
  /**
   * Constructor.
   * 
   * @param editor The associated editor.
   */
  public AbstractCustomControlsPage(AbstractXMLTextEditor editor) {
    this.editor = editor;
  }
    
  /**
   * Creates the plug-in specific controls.
   */
  @Override
	protected final HashMap<String, CustomControl> createCustomControls(Composite controlsContainer){
		// Final, so subclasses can supply the map only through doCreateCustomControls.
		return doCreateCustomControls(controlsContainer);
	}
  
  protected abstract HashMap<String, CustomControl> doCreateCustomControls(Composite controlsContainer);

	@Override
	public void setFollowCaretMove(boolean followCaretMove){
		// Does nothing while the inherited map is null. Each control's widget must be a
		// BaseEditorPanel, or the cast throws ClassCastException.
		if(customControls != null){
			for (Iterator iterator = customControls.values().iterator(); iterator
					.hasNext();) {
				CustomControl control = (CustomControl) iterator.next();
				((BaseEditorPanel)control.getControl()).setFollowCaretMove(followCaretMove);
			}
		}
	}
		
	@Override
	public void setFollowDocumentChanges(boolean followDocumentChanges){
		// Same null guard and BaseEditorPanel cast rule as setFollowCaretMove.
		if(customControls != null){
			for (Iterator iterator = customControls.values().iterator(); iterator
					.hasNext();) {
				CustomControl control = (CustomControl) iterator.next();
				((BaseEditorPanel)control.getControl()).setFollowDocumentChanges(followDocumentChanges);
			}
		}
	}
	
	@Override
	public void dispose(){
	  // Disposes each hosted widget first, then hands over to the base page's own disposal.
	  if(customControls != null){
      for (Iterator iterator = customControls.values().iterator(); iterator
          .hasNext();) {
        CustomControl control = (CustomControl) iterator.next();
        control.getControl().dispose();
      }
    }
	  super.dispose();
	}
	

  @Override
	protected void setFocusInPage() {
		// Gives focus only to the control on top of the inherited stack layout; when nothing is on
		// top, focus is left unchanged.
		if(stackLayout.topControl != null){
			stackLayout.topControl.setFocus();
		}
	}
	

}
