package com.valtevik.editor.example;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.author.dita.DitaMapAuthorEditor;
import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;
import com.valtevik.editor.editors.xml.XMLTextEditor;
import com.valtevik.editor.view.DITAMapsManagerView;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewPart;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.dita.DitaMapSupport;
import ro.dalvetec.ecss.dita.keys.KeysContextListener;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.util.URLUtil;

/**
 * The <code>ditamap FILE</code> mode of the example host: a window with a navigator of the map's
 * folder, the DITA Maps Manager view and the key space of an author page. It runs Open DITA map
 * on the map as the navigator does (the navigator's context menu holds the commands the
 * <code>org.eclipse.ui.popupMenus</code> object contributions give its selected file), and prints
 * the keys the author page's key space gives, again each time the key space changes. The DITA
 * commands are in the menu bar, one menu for each group.
 */
public class DitaHost {
  /**
   * The window.
   */
  final Shell shell;
  /**
   * The menu bar of the window: {@link #createMenus()} fills it.
   */
  final MenuManager menuBar = new MenuManager();
  /**
   * The workbench.
   */
  final HostWorkbench workbench;
  /**
   * The key space of the author page.
   */
  final DitaMapAuthorEditor keysContext;
  /**
   * Where the keys are printed.
   */
  private final Text output;
  /**
   * The folder of the map, the project.
   */
  private final File folder;
  /**
   * The document whose key references the author page resolves: the map's folder.
   */
  private final URL documentURL;

  /**
   * Creates the window, the workbench and the author page's key space.
   *
   * @param display The display.
   * @param mapFile The map.
   * @throws Exception When the window cannot be made.
   */
  DitaHost(Display display, File mapFile) throws Exception {
    folder = mapFile.getAbsoluteFile().getParentFile();
    documentURL = folder.toURI().toURL();
    shell = new Shell(display);
    shell.setText("DITA maps - " + folder);
    shell.setLayout(new FillLayout());
    SashForm vertical = new SashForm(shell, SWT.VERTICAL);
    SashForm horizontal = new SashForm(vertical, SWT.HORIZONTAL);
    final ListViewer navigator = new ListViewer(horizontal, SWT.BORDER | SWT.SINGLE);
    Composite views = new Composite(horizontal, SWT.NONE);
    horizontal.setWeights(1, 2);
    output = new Text(vertical, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    workbench = new HostWorkbench(shell, views);
    // The author page's key space, set up as the DITA author page sets it up.
    keysContext = new DitaMapAuthorEditor();
    keysContext.addKeysContextListener(new KeysContextListener() {
      @Override
      public void keysChanged() {
        printKeys();
      }
    });

    List<IFile> files = new ArrayList<IFile>();
    File[] children = folder.listFiles(new FileFilter() {
      @Override
      public boolean accept(File child) {
        return child.isFile();
      }
    });
    Arrays.sort(children);
    for (File child : children) {
      files.add(HostWorkspace.file(child, folder));
    }
    navigator.setContentProvider(ArrayContentProvider.getInstance());
    navigator.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        return ((IFile) element).getName();
      }
    });
    navigator.setInput(files);
    MenuManager contextMenu = new MenuManager();
    contextMenu.setRemoveAllWhenShown(true);
    contextMenu.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        IStructuredSelection selection = navigator.getStructuredSelection();
        if (!selection.isEmpty()) {
          final IFile file = (IFile) selection.getFirstElement();
          manager.add(new Action("Open With XML Editor") {
            @Override
            public void run() {
              openInEditor(file);
            }
          });
          for (IAction action : contributedActions(selection)) {
            manager.add(action);
          }
        }
      }
    });
    navigator.getControl().setMenu(contextMenu.createContextMenu(navigator.getControl()));

    createMenus();
    shell.setMenuBar(menuBar.createMenuBar(shell));
    shell.setSize(1000, 700);
    shell.open();
    IStructuredSelection mapSelection = new StructuredSelection(HostWorkspace.file(mapFile.getAbsoluteFile(), folder));
    navigator.setSelection(mapSelection);
    for (IAction action : contributedActions(mapSelection)) {
      if ("Open DITA map".equals(action.getText())) {
        action.run();
      }
    }
    String rootMap = Options.getInstance().getStringProperty(DitaMapSupport.KEYS_CONTEXT_OPTION);
    if (rootMap != null && !DitaMapSupport.NO_DEFINED_ROOT_MAP.equals(rootMap)) {
      // The key space does not follow the opened map but the root map of the options.
      printKeys();
    }
  }

  /**
   * Fills the menu bar with the mode's commands.
   */
  void createMenus() {
    MenuManager keys = new MenuManager("Keys", "keys");
    keys.add(new Action("Print the keys") {
      @Override
      public void run() {
        printKeys();
      }
    });
    keys.add(new Action("Look up a key...") {
      @Override
      public void run() {
        InputDialog dialog = new InputDialog(shell, "Look up a key", "Key:", "", null);
        if (dialog.open() == Window.OK) {
          lookUp(dialog.getValue().trim());
        }
      }
    });
    menuBar.add(keys);
    menuBar.add(DitaAuthorMenu.create(this));
  }

  /**
   * @param selection The navigator's selection.
   * @return The commands the object contributions of <code>plugin.xml</code> give the selected
   * file, each told of the selection, as the navigator's context menu holds them.
   */
  List<IAction> contributedActions(IStructuredSelection selection) {
    List<IAction> actions = new ArrayList<IAction>();
    IResource resource = (IResource) selection.getFirstElement();
    try {
      NodeList contributions = EditorHost.pluginXml().getElementsByTagName("objectContribution");
      for (int i = 0; i < contributions.getLength(); i++) {
        Element contribution = (Element) contributions.item(i);
        String nameFilter = contribution.getAttribute("nameFilter").replace(".", "\\.").replace("*", ".*");
        if (Class.forName(contribution.getAttribute("objectClass")).isInstance(resource)
            && resource.getName().matches(nameFilter.length() > 0 ? nameFilter : ".*")) {
          NodeList elements = contribution.getElementsByTagName("action");
          for (int j = 0; j < elements.getLength(); j++) {
            Element element = (Element) elements.item(j);
            final IActionDelegate delegate = (IActionDelegate) Class.forName(element.getAttribute("class"))
                .getDeclaredConstructor().newInstance();
            IAction action = new Action(element.getAttribute("label")) {
              @Override
              public void run() {
                delegate.run(this);
              }
            };
            action.setId(element.getAttribute("id"));
            delegate.selectionChanged(action, selection);
            actions.add(action);
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read the contributions of plugin.xml", e);
    }
    return actions;
  }

  /**
   * @return The page of the DITA Maps Manager when the view is open, else null.
   */
  DitaMapEditorPage managerPage() {
    IViewPart view = EditorPlugin.getActiveWorkbenchWindow().getActivePage().findView(DITAMapsManagerView.getViewID());
    return view != null ? ((DITAMapsManagerView) view).getDitaMapEditorPage() : null;
  }

  /**
   * Prints the keys of the author page's key space and their targets.
   */
  void printKeys() {
    // The key space binds the manager's page itself on each query, as the author page's does.
    URL contextMap = keysContext.getContextDITAMapURL();
    StringBuilder text = new StringBuilder("Keys of " + (contextMap != null ? contextMap : "no map") + ":");
    for (KeyInfo key : keysContext.getKeys(documentURL).values()) {
      text.append("\n  ").append(key.getKey()).append(" -> ").append(relative(key.getTarget()))
          .append("  (defined in ").append(URLUtil.extractFileName(key.getDefinitionLocation())).append(")");
    }
    for (EnumerationDefInfo definition : keysContext.getEnumerationDefs(documentURL)) {
      text.append("\n  values of @").append(definition.getAttributeName())
          .append(definition.getElementName() != null ? " on " + definition.getElementName() : "")
          .append(": subject ").append(definition.getSubjectKey());
    }
    print(text.toString());
  }

  /**
   * Looks a key up in the author page's key space, as the author page resolves a key reference:
   * prints its target, or shows the key-not-found message.
   *
   * @param key The key.
   */
  void lookUp(String key) {
    KeyInfo found = keysContext.resolveKeyRef(key, documentURL);
    if (found != null) {
      print(key + " -> " + relative(found.getTarget()));
    } else {
      // The author page's message, whose Change root map opens the root map dialog.
      keysContext.handleKeyNotFound(null, key);
      print("Key space after the message: " + keysContext.getContextDITAMapURL());
    }
  }

  /**
   * Opens a file in the XML editor, as the navigator's Open With does, and tells the part
   * listeners; its File > Save saves it.
   *
   * @param file The file.
   */
  void openInEditor(IFile file) {
    Shell editorShell = new Shell(shell.getDisplay());
    editorShell.setLayout(new FillLayout());
    OxygenBaseEditor editor = EditorHost.open(editorShell, new XMLTextEditor(), file.getLocation().toFile(),
        file.getProject().getLocation().toFile());
    workbench.partOpened(editor);
    editorShell.setMenuBar(EditorHost.editorMenuBar(editorShell, editor).createMenuBar(editorShell));
    editorShell.setSize(700, 500);
    editorShell.open();
  }

  /**
   * @param target A key's target, may be null.
   * @return The target relative to the map's folder.
   */
  private String relative(URL target) {
    if (target == null) {
      return "(no target)";
    }
    try {
      return folder.toURI().relativize(target.toURI()).toString();
    } catch (Exception e) {
      return target.toString();
    }
  }

  /**
   * Prints a text to the output and the window.
   *
   * @param text The text.
   */
  void print(String text) {
    System.out.println(text);
    if (!output.isDisposed()) {
      output.append(text + "\n");
    }
  }

  /**
   * Opens the mode's window.
   *
   * @param display The display.
   * @param mapFile The map.
   * @return The window's shell.
   * @throws Exception When the window cannot be made.
   */
  public static Shell open(Display display, File mapFile) throws Exception {
    return new DitaHost(display, mapFile).shell;
  }
}
