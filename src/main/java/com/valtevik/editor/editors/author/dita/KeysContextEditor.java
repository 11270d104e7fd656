package com.valtevik.editor.editors.author.dita;

import com.valtevik.editor.EclipsePluginWorkspace;
import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.IOxygenBaseEditor;
import com.valtevik.editor.editors.SaveHooks;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

import ro.dalvetec.ecss.conditions.profiling.ProfilingConditionsListener;
import ro.dalvetec.ecss.conditions.profiling.ProfilingConditionsManager;
import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.keys.AbstractKeysContext;
import ro.dalvetec.ecss.dita.keys.KeysGatherer;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector.CollectedKeys;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorListener;
import ro.dalvetec.exml.options.OptionListener;
import ro.dalvetec.util.Equaler;

/**
 * Keys context support for DITA editing, based on the "keys.context" option
 * and on the map opened in the DITA Maps Manager.
 */
public class KeysContextEditor extends AbstractKeysContext {

	/**
	 * <code>Logger</code> object.
	 */
	private static final Logger logger = 
		Logger.getLogger(KeysContextEditor.class.getName());
	
	/**
	 * Sources are tried in order: a keys provider, then the map named by the "keys.context"
	 * option, then the map open in the manager resolved against refBaseURL. If none applies,
	 * DEFAULT_KEYS is returned.
	 */
	@Override
	protected CollectedKeys computeKeys(URL refBaseURL) {
		CollectedKeys keys = DEFAULT_KEYS;
        if (keysProvider != null) {
        	keys = new CollectedKeys(keysProvider.getKeys(refBaseURL), keysProvider.getEnumerationDefs(refBaseURL));			
		} else {
		String mapURL = Options.getInstance().getStringProperty("keys.context");
		    URL url = null;
		    if (mapURL != null && !Equaler.verifyEquals("http://Default", mapURL)) {
		    	//We have a selected map.
				try {
				    //Check if it's the map opened in manager.
					url = new URL(mapURL);
				} catch (MalformedURLException e) {
					// A malformed option value is logged and url stays null, so the keys come from
					// the manager's map as if no map were chosen.
					logger.error(e, e);
				}
			}
		    
		    if (url != null) {
		        //We have a map from the options.
		        boolean selectedMapOpened = false;
		        if (mapEditorPage != null) {
		      	  // URL and system ID are compared by string form, so two spellings of the same
		      	  // location count as different maps.
		      	  selectedMapOpened = url.toString().equals(mapEditorPage.getSystemId());
		        }
		        if (selectedMapOpened) {
		            //Selected map is already opened
		        	if (logger.isDebugEnabled()) {
						logger.debug("Already openend, get keys from map");
					}
		            keys = new CollectedKeys(mapEditorPage.getKeys(url), mapEditorPage.getEnumerationDefs(url));
		        } else {
		            //Try to get the keys ourselves. It could be costly.
		            if (logger.isDebugEnabled()) {
						logger.debug("Get keys ourselves");
					}
		            // This guard stops a nested call while keys are being gathered. A nested call
		            // gets DEFAULT_KEYS, and the debug log records a stack trace of how it got
		            // here.
		            if (loadingKeys) {
                        if (logger.isDebugEnabled()) {
						  logger.debug("Already loading keys", new Exception());
                        }
                    } else {
                        loadingKeys = true;
                        try {
                            // The cache is shared, not keyed by URL. It is cleared when the option
                            // changes, when profiling conditions change, when the manager's map is
                            // saved and when any map editor is saved.
                            if (cachedKeys != null) {
                                keys = cachedKeys;
                            } else {
                            	keys = KeysGatherer.gatherKeys(url);
                                cachedKeys = keys;
                            }
                        } finally {
                            // The flag is reset even if gathering throws, so a later call can try
                            // again.
                            loadingKeys = false;
                        }
                    }
		        }
	    	} else {
	    		//Manager is opened
	    		if (mapEditorPage != null) {
	    			keys = new CollectedKeys(mapEditorPage.getKeys(refBaseURL), mapEditorPage.getEnumerationDefs(refBaseURL));
	    		}
	    	}
	    }
		return keys;
	}			
	
	/**
	 * The Contexts map page.
	 */
	private DitaMapEditorPage mapEditorPage;
	
	/**
	 * Used when the current map from Maps Manager is saved to reload the keys.
	 */
	private WSEditorListener editorListener;
	
	/**
	 * Get the location of the context(scope) map. 
	 */
	@Override
	public URL getContextDITAMapURL() {
    	// A defined root map wins over anything the manager page reports.
    	URL systemId = DitaMapSupport.getDefinedRootMapURL();
    	if (systemId == null) {
    		//Map editor page not opened or a non-map is opened
    		if (!isRootMapForced() && mapEditorPage != null) {
    			//Root map specified => a non-map is opened.
    			systemId = mapEditorPage.getContextDITAMapURL();
    		}
    	}
		return systemId;
	}
	
	/**
	 * Get the location of the root map.
	 */
	@Override
	public URL getRootMapURL() {
    	URL systemId = DitaMapSupport.getDefinedRootMapURL();
    	if (systemId == null) {
    		//Map editor page not opened or a non-map is opened
    			if (mapEditorPage != null) {
    			systemId = mapEditorPage.getRootMapURL();
    		}
    	}
		return systemId;
	}
	
	/**
	 * Subclasses should initialize the mapEditorPage field.
	 */
	public void setMapEditorPage(final DitaMapEditorPage p) {
		// Setting the same page again does nothing, so the save listener is never added twice. On
		// a change the listener moves from the old page to the new one.
		if (mapEditorPage != p) {
			if (mapEditorPage != null) {
				mapEditorPage.removeEditorListener(editorListener);
			}
			mapEditorPage = p;
			if (mapEditorPage != null) {
				editorListener = new WSEditorListener() {
					@Override
					public void editorSaved(int operationType) {
						//Clear cache.
						cachedKeys = null;
					}
				};
				mapEditorPage.addEditorListener(editorListener);
			}
		}
	}
	
	/**
	 * Called when the map is saved or in certain other cases where we might
	 * want to reload the keys(because the actual triggering map changed).
	 * 
	 * <p>Here we certainly don't know when some other map was changed which is
	 * used by the edited content though.</p>
	 * 
	 * @param silentlyIfFailed
	 * 			True if the operation will be done only if it succeeds 
	 * 			without prompting the user for unknown hrefs etc.
	 */
	private void reloadKeys(boolean silentlyIfFailed) {
		//Forget our cache
		cachedKeys = null;
		// The context map is read after the cache is cleared, so the refresh below sees the
		// current settings.
		URL contextDITAMapURL = getContextDITAMapURL();
		if (logger.isDebugEnabled()) {
			logger.debug("keysContextMapURL " + contextDITAMapURL);
		}
		//We really don't know when OTHER files actually used as map definers are changed!!!
		if (mapEditorPage != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Open in manager: " + mapEditorPage.getEditorLocation());
			}
			// Only the manager page showing the active context map is refreshed. For any other
			// map, clearing the cache is enough.
			if (Equaler.verifyEquals(contextDITAMapURL, mapEditorPage.getEditorLocation())) {
				//Map opened in manager and active context map is that map
				mapEditorPage.refreshKeys(silentlyIfFailed);
			}
			//Else we're currently open: cache was already cleared.
		}
	}
	
	public KeysContextEditor() {
		Options.getInstance().addPropertyListener(new OptionListener("keys.context") {
			@Override
			public void optionChanged() {
				//Always reload keys here, the associated root map changed.
				reloadKeys(false);
				keysContextChanged();
			}
		});
		
		ProfilingConditionsManager.getInstance()
		.addListener(new ProfilingConditionsListener() {	
			@Override
			public void conditionsChanged() {
				// A profiling change refreshes silently. A change of the "keys.context" option
				// passes false and may prompt the user.
				reloadKeys(true);
				profilingConditionsChanged();
			}
		});		
		
		((EclipsePluginWorkspace)PluginWorkspaceProvider.getPluginWorkspace())
			.addEditorChangeListener(new WSEditorChangeListener() {
		
			@Override
			public void editorOpened(URL editorLocation) {
				String mapURL = Options.getInstance().getStringProperty("keys.context");
				// Opening an editor only matters when no map is set in the options and the root
				// map is not forced. In that case the context follows the manager's map.
				if (!isRootMapForced() && (mapURL == null || Equaler.verifyEquals("http://Default", mapURL))) {
					keysContextChanged();
				}
			}
		}, 1);
		
		//Register save hooks on the opened editors,
		//so we will be able to reset the keys cache of this editor.
		EditorPlugin.executeAfterWorkbenchCreation(new Runnable() {
			
			@Override
			public void run() {
				// This is deferred because the part service needs an active workbench window.
				registerEditorSaveHooks();
			}
		});
	}

	/**
	 * Register save hooks on the editors opened in the workbench.
	 */
	private void registerEditorSaveHooks() {
		// Only parts opened after this registration get a save hook. Parts that are already open
		// get none.
		IPartListener partListener = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
				if (part instanceof IOxygenBaseEditor) {
					final IOxygenBaseEditor editor = (IOxygenBaseEditor)part;
					SaveHooks.SaveAsHook saveAsHook = new SaveHooks.SaveAsHook() {

						@Override
						public void saveAsPerformed(IEditorInput input) {
						}
						
						@Override
						public boolean acceptSave(boolean isSaveAs) {
							// The hook never vetoes a save. It only watches the result.
							return true;
						}
						
						@Override
						public void saveFinished(boolean success) {
							String editedURL = editor.getEditorLocation().toString();
							// Only map saves drop the cache, because topic saves do not change key
							// definitions.
							if (DitaMapSupport.isDitaMap(editedURL)) {
								//After saving any map editor (possibly itself) reset the map definer cache so the next
								//search will find the keys in the saved version of the map.
								cachedKeys = null;
							}
						}
					};
					editor.getOxygenBaseEditor().addEditorSaveAsHook(saveAsHook);
				}
				
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {}
			
			@Override
			public void partClosed(IWorkbenchPart part) {}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {}
			
			@Override
			public void partActivated(IWorkbenchPart part) {}
		};
		EditorPlugin.getActiveWorkbenchWindow().getPartService().addPartListener(partListener);
	}

}
