package com.valtevik.editor.example;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.author.profiling.ProfilingMenus;
import com.valtevik.editor.editors.profiling.actions.CheckBoxAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ro.dalvetec.ecss.conditions.ProfilingConditionsInfo;
import ro.dalvetec.ecss.conditions.ProfilingException;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;

/**
 * Does the author page's part for the plug-in's Profiling menu: the child elements of the root of
 * an XML file stand for the document's elements, and the document type is the root's name. The
 * shell shows the Profiling menu in its menu bar and lists the elements; Edit Profiling Attributes
 * runs on the ones selected in the list, then prints the attributes of every element.
 */
public class ProfilingHost {

  /**
   * @param file An XML file.
   * @return The child elements of its root, with their names and attributes.
   * @throws Exception When the file cannot be read.
   */
  static List<AuthorElement> readElements(File file) throws Exception {
    List<AuthorElement> elements = new ArrayList<AuthorElement>();
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        AuthorElement element = new AuthorElement(child.getNodeName());
        NamedNodeMap attributes = child.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
          element.setAttribute(attributes.item(i).getNodeName(), ((Attr) attributes.item(i)).getValue());
        }
        elements.add(element);
      }
    }
    return elements;
  }

  /**
   * @param element An element.
   * @return Its name and attributes, as written in XML.
   */
  static String describe(AuthorElement element) {
    StringBuilder text = new StringBuilder(element.getName());
    for (String name : element.getAttributeNames()) {
      text.append(' ').append(name).append("=\"").append(element.getAttribute(name)).append('"');
    }
    return text.toString();
  }

  /**
   * Opens the shell of the Profiling menu over the elements of a file.
   *
   * @param display The display.
   * @param file The XML file.
   * @return The shell.
   * @throws Exception When the file cannot be read.
   */
  static Shell openProfilingShell(Display display, File file) throws Exception {
    final List<AuthorElement> elements = readElements(file);
    final XmlEditor editor = new XmlEditor(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(file).getDocumentElement().getNodeName());
    final Shell shell = new Shell(display);
    shell.setText("Profiling: " + file.getName());
    shell.setLayout(new GridLayout(1, false));

    MenuManager menuBar = new MenuManager();
    // The author page's design-mode switch, which the page hands to the menu.
    CheckBoxAction designMode = new CheckBoxAction("Design Mode") {
      @Override
      public void runSelectedAction() {
        System.out.println("Design mode " + (isChecked() ? "on" : "off"));
      }
    };
    menuBar.add(ProfilingMenus.createProfilingMenu(shell, "Profiling/Conditional Text",
        new ProfilingConditionsInfo(editor), designMode));
    shell.setMenuBar(menuBar.createMenuBar(shell));

    new Label(shell, SWT.NONE).setText("Document type " + editor.getDocumentTypeName()
        + ". Select the elements, then edit their profiling attributes:");
    final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(shell,
        SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    for (AuthorElement element : elements) {
      list.add(describe(element));
    }
    list.selectAll();

    Button edit = new Button(shell, SWT.PUSH);
    edit.setText("Edit Profiling Attributes...");
    edit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        List<AuthorElement> selected = new ArrayList<AuthorElement>();
        for (int index : list.getSelectionIndices()) {
          selected.add(elements.get(index));
        }
        try {
          // The elements are chosen whole, so there is no text range; the menu only passes the
          // author page's two providers on.
          ProfilingMenus.applyConditionalText(shell, editor, null, null, new AuthorAccess(), selected,
              Collections.<int[]>emptyList());
        } catch (ProfilingException ex) {
          System.out.println(ex.getMessage());
        }
        System.out.println("The elements' attributes:");
        for (int i = 0; i < elements.size(); i++) {
          System.out.println("  " + describe(elements.get(i)));
          list.setItem(i, describe(elements.get(i)));
        }
      }
    });

    // The workbench's part: an exception of a dialog's event loop is reported, and the loop goes on.
    Window.setExceptionHandler(new Window.IExceptionHandler() {
      @Override
      public void handleException(Throwable exception) {
        ProfilingHost.handleException(exception, shell);
      }
    });
    shell.setSize(560, 400);
    shell.open();
    return shell;
  }

  /**
   * Reports an exception of an event loop, as the workbench does. The workbench's PreferencesUtil
   * needs the running workbench: when it fails, the host does the workbench's part and opens its
   * own preference dialog on the profiling pages.
   *
   * @param exception The exception.
   * @param shell The parent shell.
   */
  static void handleException(Throwable exception, Shell shell) {
    for (StackTraceElement frame : exception.getStackTrace()) {
      if (frame.getClassName().equals(PreferencesUtil.class.getName())) {
        System.out.println("PreferencesUtil needs the running workbench (" + exception
            + "): the host opens the profiling preference pages.");
        openProfilingPreferences(shell);
        return;
      }
    }
    exception.printStackTrace();
  }

  /**
   * Opens the preference dialog on the profiling page and the two pages under it.
   *
   * @param shell The parent shell.
   */
  static void openProfilingPreferences(Shell shell) {
    try {
      PreferenceManager manager = new PreferenceManager('/');
      manager.addToRoot(PluginHost.findNode(PluginHost.createPreferenceManager(), "AuthorConditionsPreferencePage"));
      PreferenceDialog dialog = new PreferenceDialog(shell, manager);
      dialog.setSelectedNode(EditorPlugin.computePreferencesPageID("AuthorConditionsPreferencePage"));
      dialog.open();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Runs the shell of the Profiling menu until it is closed.
   *
   * @param file The XML file.
   * @throws Exception When the file cannot be read.
   */
  static void run(File file) throws Exception {
    Display display = new Display();
    Shell shell = openProfilingShell(display, file);
    while (!shell.isDisposed()) {
      try {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      } catch (Throwable e) {
        handleException(e, shell);
      }
    }
    display.dispose();
  }
}
