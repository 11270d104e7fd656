package com.valtevik.editor.example;

import com.valtevik.editor.editors.OxygenBaseEditor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the workbench's part for the plug-in's editors: opens a file in the editor that
 * <code>plugin.xml</code> registers for its extension, and puts the editor's commands of the
 * <code>org.eclipse.ui.editorActions</code> contributions in the menu bar, wired as the workbench
 * wires them (<code>setActiveEditor</code>, then <code>run</code>).
 */
public class EditorHost {
  /**
   * The root of <code>plugin.xml</code>.
   */
  private static Element pluginXml;

  /**
   * @return The root of <code>plugin.xml</code>.
   * @throws Exception When it cannot be read.
   */
  static synchronized Element pluginXml() throws Exception {
    if (pluginXml == null) {
      try (InputStream in = EditorHost.class.getResourceAsStream("/plugin.xml")) {
        pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      }
    }
    return pluginXml;
  }

  /**
   * @param name A file name.
   * @return The <code>editor</code> element registered for its extension, null when there is none.
   * @throws Exception When <code>plugin.xml</code> cannot be read.
   */
  static Element editorFor(String name) throws Exception {
    String extension = name.substring(name.lastIndexOf('.') + 1);
    NodeList editors = pluginXml().getElementsByTagName("editor");
    for (int i = 0; i < editors.getLength(); i++) {
      Element editor = (Element) editors.item(i);
      if (Arrays.asList(editor.getAttribute("extensions").split("\\s*,\\s*")).contains(extension)) {
        return editor;
      }
    }
    return null;
  }

  /**
   * Opens a file in its editor, as the workbench does: creates the editor, hands it the input,
   * then creates its control.
   *
   * @param parent The shell holding the editor.
   * @param file The file.
   * @param projectDir The folder of the file's project.
   * @return The editor.
   * @throws Exception When no editor is registered for the file or it cannot be created.
   */
  public static OxygenBaseEditor open(Shell parent, File file, File projectDir) throws Exception {
    Element registered = editorFor(file.getName());
    if (registered == null) {
      throw new IllegalArgumentException("No editor is registered for " + file.getName());
    }
    return open(parent, (OxygenBaseEditor) Class.forName(registered.getAttribute("class"))
        .getDeclaredConstructor().newInstance(), file, projectDir);
  }

  /**
   * Opens a file in an editor created by the caller, as the workbench does: hands it the input,
   * then creates its control.
   *
   * @param parent The shell holding the editor.
   * @param editor The new editor.
   * @param file The file.
   * @param projectDir The folder of the file's project.
   * @return The editor.
   */
  public static OxygenBaseEditor open(Shell parent, OxygenBaseEditor editor, File file, File projectDir) {
    editor.init(null, HostWorkspace.input(HostWorkspace.file(file, projectDir)));
    editor.createPartControl(parent);
    return editor;
  }

  /**
   * Creates the commands the plug-in contributes to an editor, wired to it.
   *
   * @param editor The open editor.
   * @param menuBar The menu bar that gets a menu for each contributed menu.
   * @return The actions, each running its delegate.
   * @throws Exception When a delegate cannot be created.
   */
  public static List<IAction> contributeActions(final OxygenBaseEditor editor, MenuManager menuBar) throws Exception {
    String editorId = editorFor(editor.getEditedIFile().getName()).getAttribute("id");
    final List<IAction> actions = new ArrayList<IAction>();
    final List<IEditorActionDelegate> delegates = new ArrayList<IEditorActionDelegate>();
    NodeList contributions = pluginXml().getElementsByTagName("editorContribution");
    for (int i = 0; i < contributions.getLength(); i++) {
      Element contribution = (Element) contributions.item(i);
      if (!editorId.equals(contribution.getAttribute("targetID"))) {
        continue;
      }
      NodeList elements = contribution.getElementsByTagName("action");
      for (int j = 0; j < elements.getLength(); j++) {
        Element element = (Element) elements.item(j);
        final IEditorActionDelegate delegate = (IEditorActionDelegate) Class.forName(
            element.getAttribute("class")).getDeclaredConstructor().newInstance();
        IAction action = new Action(element.getAttribute("label")) {
          @Override
          public void run() {
            delegate.run(this);
          }
        };
        action.setId(element.getAttribute("id"));
        delegate.setActiveEditor(action, editor);
        String menuId = element.getAttribute("menubarPath").split("/")[0];
        MenuManager menu = (MenuManager) menuBar.find(menuId);
        if (menu == null) {
          menu = new MenuManager(((Element) contribution.getElementsByTagName("menu").item(0))
              .getAttribute("label"), menuId);
          // The workbench tells the actions of each selection change.
          menu.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
              for (int k = 0; k < delegates.size(); k++) {
                delegates.get(k).selectionChanged(actions.get(k), StructuredSelection.EMPTY);
              }
            }
          });
          menuBar.add(menu);
        }
        menu.add(action);
        actions.add(action);
        delegates.add(delegate);
      }
    }
    return actions;
  }

  /**
   * Opens a shell with the file in its editor and the editor's commands in the menu bar.
   *
   * @param display The display.
   * @param file The file.
   * @param projectDir The folder of the file's project.
   * @return The shell.
   * @throws Exception When the editor or its commands cannot be created.
   */
  static Shell openEditorShell(Display display, File file, File projectDir) throws Exception {
    Shell shell = new Shell(display);
    shell.setLayout(new FillLayout());
    OxygenBaseEditor editor = open(shell, file, projectDir);
    MenuManager menuBar = editorMenuBar(shell, editor);
    contributeActions(editor, menuBar);
    shell.setMenuBar(menuBar.createMenuBar(shell));
    shell.setSize(800, 600);
    shell.open();
    return shell;
  }

  /**
   * Makes a shell the window of an open editor: titled with the editor's name, its closing
   * disposes the editor, as the workbench does when the part closes; File &gt; Save is enabled while
   * the editor is dirty.
   *
   * @param shell The shell holding the editor.
   * @param editor The open editor.
   * @return The window's menu bar, with File &gt; Save.
   */
  static MenuManager editorMenuBar(final Shell shell, final OxygenBaseEditor editor) {
    shell.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        editor.dispose();
      }
    });
    shell.setText(editor.getPartName());
    MenuManager menuBar = new MenuManager();
    MenuManager fileMenu = new MenuManager("File", "file");
    final Action save = new Action("Save") {
      @Override
      public void run() {
        editor.doSave(null);
      }
    };
    save.setEnabled(false);
    // As the workbench, a dirty editor shows * before its name and can be saved.
    editor.addPropertyListener(new IPropertyListener() {
      @Override
      public void propertyChanged(Object source, int propId) {
        if (propId == IEditorPart.PROP_DIRTY && !shell.isDisposed()) {
          shell.setText((editor.isDirty() ? "*" : "") + editor.getPartName());
          save.setEnabled(editor.isDirty());
        }
      }
    });
    fileMenu.add(save);
    menuBar.add(fileMenu);
    return menuBar;
  }
}
