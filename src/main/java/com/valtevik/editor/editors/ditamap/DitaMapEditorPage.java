package com.valtevik.editor.editors.ditamap;

import com.valtevik.editor.EclipsePluginWorkspace;
import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.dialogs.WidgetFactory;
import com.valtevik.editor.editors.IOxygenBaseEditor;
import com.valtevik.editor.editors.SaveHooks;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector;
import ro.dalvetec.ecss.dita.reference.keyref.KeysCollector.CollectedKeys;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorListener;
import ro.dalvetec.util.Equaler;
import ro.dalvetec.util.URLUtil;

/**
 * The page of the DITA Maps Manager: the open map shown as a tree of its topic references, and
 * the keys the map defines. The page only shows the map; it does not edit or save it, but reads
 * it again when a plug-in editor saves it.
 */
public class DitaMapEditorPage {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(DitaMapEditorPage.class.getName());
  /**
   * The elements of a map that are no topic references, left out of the tree.
   */
  private static final List<String> NOT_TOPIC_REFERENCES =
      Arrays.asList("title", "topicmeta", "reltable", "data", "anchor");
  /**
   * The tree of the map.
   */
  private final TreeViewer viewer;
  /**
   * The open map, null before a map is opened.
   */
  private URL mapURL;
  /**
   * The keys of the open map.
   */
  private CollectedKeys keys =
      new CollectedKeys(new LinkedHashMap<String, KeyInfo>(), new LinkedHashSet<EnumerationDefInfo>());
  /**
   * Told of the saves of the map.
   */
  private final List<WSEditorListener> editorListeners = new ArrayList<WSEditorListener>();

  /**
   * Constructor.
   *
   * @param parent The parent of the tree.
   */
  public DitaMapEditorPage(Composite parent) {
    viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(new ITreeContentProvider() {
      /**
       * @see ITreeContentProvider#getElements(Object)
       */
      @Override
      public Object[] getElements(Object input) {
        return new Object[] {((Document) input).getDocumentElement()};
      }

      /**
       * @see ITreeContentProvider#getChildren(Object)
       */
      @Override
      public Object[] getChildren(Object parentElement) {
        List<Element> children = new ArrayList<Element>();
        for (Node child = ((Element) parentElement).getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof Element && !NOT_TOPIC_REFERENCES.contains(child.getLocalName())) {
            children.add((Element) child);
          }
        }
        return children.toArray();
      }

      /**
       * @see ITreeContentProvider#getParent(Object)
       */
      @Override
      public Object getParent(Object element) {
        Node parentNode = ((Element) element).getParentNode();
        return parentNode instanceof Element ? parentNode : null;
      }

      /**
       * @see ITreeContentProvider#hasChildren(Object)
       */
      @Override
      public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
      }
    });
    viewer.setLabelProvider(new LabelProvider() {
      /**
       * @see LabelProvider#getText(Object)
       */
      @Override
      public String getText(Object element) {
        return label((Element) element);
      }
    });
    EditorPlugin.executeAfterWorkbenchCreation(new Runnable() {
      @Override
      public void run() {
        registerEditorSaveHooks();
      }
    });
  }

  /**
   * @param element The map or one of its topic references.
   * @return Its text in the tree: the map's title, else its file name; a reference's navigation
   * title, else its <code>href</code>, else its <code>keyref</code>, else its name; with the keys
   * it defines.
   */
  private String label(Element element) {
    String text;
    if (element.getParentNode() instanceof Document) {
      text = element.getAttribute("title");
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if ("title".equals(child.getLocalName())) {
          text = child.getTextContent().trim();
        }
      }
      if (text.length() == 0) {
        text = URLUtil.extractFileName(mapURL);
      }
    } else {
      text = element.getAttribute("navtitle");
      for (String attribute : new String[] {"href", "keyref"}) {
        if (text.length() == 0) {
          text = element.getAttribute(attribute);
        }
      }
      if (text.length() == 0) {
        text = element.getLocalName();
      }
    }
    String definedKeys = element.getAttribute("keys").trim();
    return definedKeys.length() > 0 ? text + " [" + definedKeys + "]" : text;
  }

  /**
   * Opens a map: shows its tree and gathers its keys. The workspace tells the listeners of the
   * DITA Maps Manager that the map opened.
   *
   * @param url The map.
   */
  public void open(URL url) {
    if (read(url)) {
      ((EclipsePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace())
          .fireEditorOpened(url, PluginWorkspace.DITA_MAPS_EDITING_AREA);
    }
  }

  /**
   * Reads a map: shows its tree and gathers its keys.
   *
   * @param url The map.
   * @return <code>true</code> when the map could be read.
   */
  private boolean read(URL url) {
    Document map;
    try {
      map = DitaMapSupport.readMap(url);
    } catch (IOException e) {
      logger.warn("Cannot read the map " + url, e);
      showCannotRead(url + ": " + e.getMessage());
      return false;
    }
    mapURL = url;
    viewer.setInput(map);
    viewer.expandAll();
    refreshKeys(false);
    return true;
  }

  /**
   * Puts a save hook on each plug-in editor opened from now on: when the editor saves the open
   * map, the page reads it again and tells its editor listeners.
   */
  private void registerEditorSaveHooks() {
    EditorPlugin.getActiveWorkbenchWindow().getPartService().addPartListener(new IPartListener() {
      @Override
      public void partOpened(IWorkbenchPart part) {
        if (part instanceof IOxygenBaseEditor) {
          final IOxygenBaseEditor editor = (IOxygenBaseEditor) part;
          editor.getOxygenBaseEditor().addEditorSaveAsHook(new SaveHooks.SaveAsHook() {
            @Override
            public boolean acceptSave(boolean isSaveAs) {
              return true;
            }

            @Override
            public void saveAsPerformed(IEditorInput input) {
            }

            @Override
            public void saveFinished(boolean success) {
              if (success && Equaler.verifyEquals(mapURL, editor.getEditorLocation()) && read(mapURL)) {
                for (WSEditorListener listener : new ArrayList<WSEditorListener>(editorListeners)) {
                  listener.editorSaved(WSEditorListener.SAVE_OPERATION);
                }
              }
            }
          });
        }
      }

      @Override
      public void partActivated(IWorkbenchPart part) {
      }

      @Override
      public void partBroughtToTop(IWorkbenchPart part) {
      }

      @Override
      public void partClosed(IWorkbenchPart part) {
      }

      @Override
      public void partDeactivated(IWorkbenchPart part) {
      }
    });
  }

  /**
   * Gathers the keys of the open map again, from the map and the maps it references.
   *
   * @param silentlyIfFailed <code>true</code> to keep the keys gathered before, and tell the
   * user nothing, when a map cannot be read; <code>false</code> to take the keys that could be
   * gathered and tell the user which maps could not be read.
   */
  public void refreshKeys(boolean silentlyIfFailed) {
    if (mapURL == null) {
      return;
    }
    KeysCollector collector = new KeysCollector();
    CollectedKeys collected = null;
    List<String> unreadable = collector.getUnreadableMaps();
    try {
      collected = collector.collect(mapURL);
    } catch (IOException e) {
      logger.warn("Cannot read the map " + mapURL, e);
      unreadable.add(mapURL + ": " + e.getMessage());
    }
    if (!unreadable.isEmpty() && silentlyIfFailed) {
      return;
    }
    keys = collected != null ? collected
        : new CollectedKeys(new LinkedHashMap<String, KeyInfo>(), new LinkedHashSet<EnumerationDefInfo>());
    if (!unreadable.isEmpty()) {
      showCannotRead(String.join("\n", unreadable));
    }
  }

  /**
   * Tells the user that maps cannot be read.
   *
   * @param maps The maps, each with the reason.
   */
  private void showCannotRead(String maps) {
    WidgetFactory.showError(viewer.getControl().getShell(), Translator.translate("Error"),
        MessageFormat.format(Translator.translate("Maps_cannot_be_read"), maps));
  }

  /**
   * @return The system id of the open map, null when none is open.
   */
  public String getSystemId() {
    return mapURL != null ? mapURL.toString() : null;
  }

  /**
   * @return The location of the open map, null when none is open.
   */
  public URL getEditorLocation() {
    return mapURL;
  }

  /**
   * @return The map whose keys the page gives: the open map.
   */
  public URL getContextDITAMapURL() {
    return mapURL;
  }

  /**
   * @return The root map of the page: the open map.
   */
  public URL getRootMapURL() {
    return mapURL;
  }

  /**
   * @param refBaseURL The document whose key references are resolved. The map has one key
   * space (key scopes are not read), the same for every document.
   * @return The keys of the open map, by key.
   */
  public LinkedHashMap<String, KeyInfo> getKeys(URL refBaseURL) {
    return keys.getKeys();
  }

  /**
   * @param refBaseURL The document whose key references are resolved.
   * @return The enumeration definitions of the open map.
   */
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL refBaseURL) {
    return keys.getEnumerationDefs();
  }

  /**
   * @param listener Told when the map is saved and the page has read it again.
   */
  public void addEditorListener(WSEditorListener listener) {
    editorListeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public void removeEditorListener(WSEditorListener listener) {
    editorListeners.remove(listener);
  }

  /**
   * Gives the focus to the tree.
   */
  public void setFocus() {
    viewer.getControl().setFocus();
  }
}
