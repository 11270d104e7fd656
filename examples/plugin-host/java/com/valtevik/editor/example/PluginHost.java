package com.valtevik.editor.example;

import com.valtevik.editor.dialogs.ComboCellEditor;
import com.valtevik.editor.dialogs.InfoPopup;
import com.valtevik.editor.dialogs.MessageDialog;
import com.valtevik.editor.dialogs.SliderPanel;
import com.valtevik.editor.preferences.profiling.ProfilingStyleDialog;
import com.valtevik.editor.preferences.profiling.ProfilingStyleChecker;
import com.valtevik.editor.view.ActionCondition;
import com.valtevik.editor.view.CollapsibleSection;
import com.valtevik.editor.view.ConditionalAction;
import com.valtevik.editor.view.XPathFileFilterDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfilingAttributeStylePO;
import ro.dalvetec.xsd.pagexsd.palette.PaletteItem;
import ro.dalvetec.xsd.ui.diagram.DiagramEditorPage;

/**
 * Does the part of the Eclipse workbench the plug-in's preference pages and dialogs need: reads
 * the pages from the plug-in's <code>plugin.xml</code> and opens them in a JFace preference
 * dialog, or opens the dialogs and controls in a plain shell.
 * <p>
 * Arguments: <code>pages [page class simple name]</code> (the default) or
 * <code>dialogs [message|filter|style|popup|html]</code>, the dialog to open at once, or
 * <code>editor FILE [PROJECT_FOLDER]</code>, the file in its editor (the project is the file's
 * folder unless given), <code>profiling FILE</code>, the Profiling menu over the elements of the
 * file ({@link ProfilingHost}), or <code>ditamap FILE</code>, the map in the DITA Maps Manager with
 * the keys of the author page's key space (see {@link DitaHost}).
 */
public class PluginHost {

  /**
   * Builds the preference tree as the workbench does from the plug-in's
   * <code>org.eclipse.ui.preferencePages</code> extension: one node by page, under the page its
   * <code>category</code> names.
   *
   * @return The preference tree.
   * @throws Exception When <code>plugin.xml</code> cannot be read or a page cannot be created.
   */
  public static PreferenceManager createPreferenceManager() throws Exception {
    Element root;
    try (InputStream in = PluginHost.class.getResourceAsStream("/plugin.xml")) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    PreferenceManager manager = new PreferenceManager('/');
    Map<String, PreferenceNode> nodes = new LinkedHashMap<String, PreferenceNode>();
    NodeList pages = root.getElementsByTagName("page");
    for (int i = 0; i < pages.getLength(); i++) {
      Element page = (Element) pages.item(i);
      IWorkbenchPreferencePage preferencePage = (IWorkbenchPreferencePage) Class.forName(
          page.getAttribute("class")).getDeclaredConstructor().newInstance();
      preferencePage.init(null);
      preferencePage.setTitle(page.getAttribute("name"));
      PreferenceNode node = new PreferenceNode(page.getAttribute("id"), preferencePage);
      nodes.put(page.getAttribute("id"), node);
      String category = page.getAttribute("category");
      if (category.length() == 0) {
        manager.addToRoot(node);
      } else {
        nodes.get(category).add(node);
      }
    }
    return manager;
  }

  /**
   * @param manager The preference tree.
   * @param simpleName The simple class name of a page.
   * @return The node of the page, null when there is none.
   */
  public static IPreferenceNode findNode(PreferenceManager manager, String simpleName) {
    for (Object node : manager.getElements(PreferenceManager.PRE_ORDER)) {
      if (((IPreferenceNode) node).getId().endsWith("." + simpleName)) {
        return (IPreferenceNode) node;
      }
    }
    return null;
  }

  /**
   * Opens the preference dialog.
   *
   * @param shell The parent shell.
   * @param selectedPage The simple class name of the page to show first, may be null.
   * @return The dialog's return code.
   * @throws Exception When the pages cannot be created.
   */
  static int openPreferences(Shell shell, String selectedPage) throws Exception {
    PreferenceManager manager = createPreferenceManager();
    PreferenceDialog dialog = new PreferenceDialog(shell, manager);
    if (selectedPage != null) {
      dialog.setSelectedNode(findNode(manager, selectedPage).getId());
    }
    return dialog.open();
  }

  /**
   * Opens a shell with the plug-in's dialogs behind buttons and its controls.
   *
   * @param display The display.
   * @param open The dialog to open at once, may be null.
   * @return The shell.
   */
  static Shell openDialogsShell(Display display, String open) {
    final Shell shell = new Shell(display);
    shell.setText("Plug-in dialogs and controls");
    shell.setLayout(new GridLayout(1, false));
    final Label result = new Label(shell, SWT.NONE);
    result.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    result.setText("Results show here.");

    Map<String, Runnable> dialogs = new LinkedHashMap<String, Runnable>();
    dialogs.put("message", new Runnable() {
      @Override
      public void run() {
        MessageDialog dialog = new MessageDialog(shell, "Question", "Save the changes?",
            new String[] {"Save", "Discard"}, new int[] {10, 20}, "Do not ask again", 0, false);
        result.setText("MessageDialog returned " + dialog.open() + ", check box " + dialog.isCheckboxSelected());
      }
    });
    dialogs.put("filter", new Runnable() {
      @Override
      public void run() {
        new XPathFileFilterDialog(shell).applyChanges();
      }
    });
    dialogs.put("style", new Runnable() {
      @Override
      public void run() {
        ProfileConditionInfoPO audience = new ProfileConditionInfoPO("audience", "Audience", true,
            new ProfileConditionValuePO[] {new ProfileConditionValuePO("novice", ""),
                new ProfileConditionValuePO("expert", "")}, "DITA*");
        ProfilingStyleDialog dialog = new ProfilingStyleDialog(shell, new ProfilingAttributeStylePO(),
            new ProfileConditionInfoPO[] {audience}, new ProfilingStyleChecker() {
              @Override
              public boolean check(ProfilingAttributeStylePO style) {
                return true;
              }
            }, true);
        dialog.open();
        ProfilingAttributeStylePO style = dialog.getResult();
        result.setText(style == null ? "No style" : "Style for " + style.getAttributeName() + "="
            + style.getAttributeValue() + ", background " + Integer.toHexString(style.getBackgroundColor()));
      }
    });
    // InfoPopup.show answers null, and shows nothing, while another popup is still showing.
    dialogs.put("popup", new Runnable() {
      @Override
      public void run() {
        InfoPopup popup = InfoPopup.show(result, SWT.ON_TOP | SWT.TOOL, 0,
            result.getSize().y, "A plain text popup.\nPress Esc to close it.", null, null, false);
        if (popup != null) {
          popup.setVisible(true);
        }
      }
    });
    dialogs.put("html", new Runnable() {
      @Override
      public void run() {
        InfoPopup popup = InfoPopup.show(result, SWT.ON_TOP | SWT.TOOL, 0,
            result.getSize().y, "<html><body><b>An HTML popup</b><br/>Press Esc to close it.</body></html>", null,
            null, false);
        if (popup != null) {
          popup.setVisible(true);
        }
      }
    });
    for (final Map.Entry<String, Runnable> dialog : dialogs.entrySet()) {
      Button button = new Button(shell, SWT.PUSH);
      button.setText("Open " + dialog.getKey());
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          dialog.getValue().run();
        }
      });
    }

    final SliderPanel slider = new SliderPanel(shell, 0, 50, "0", "50");
    slider.setValue(50);

    TableViewer table = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
    table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    final String[] modes = {"Full tags", "Block tags", "No tags"};
    final String[] rows = {"Full tags", "No tags"};
    table.setContentProvider(ArrayContentProvider.getInstance());
    table.setLabelProvider(new LabelProvider());
    table.setColumnProperties(new String[] {"mode"});
    table.setCellEditors(new CellEditor[] {new ComboCellEditor(table.getTable(), modes, SWT.READ_ONLY)});
    table.setCellModifier(new ICellModifier() {
      @Override
      public boolean canModify(Object element, String property) {
        return true;
      }

      @Override
      public Object getValue(Object element, String property) {
        return Arrays.asList(modes).indexOf(element);
      }

      @Override
      public void modify(Object element, String property, Object value) {
        rows[Arrays.asList(rows).indexOf(((Item) element).getData())] = modes[(Integer) value];
        table.refresh();
      }
    });
    table.setInput(rows);

    // A palette holds its sections in a composite: a click on a header lays out the section's
    // parent and the parent's parent.
    Composite palette = new Composite(shell, SWT.NONE);
    palette.setLayout(new GridLayout(1, false));
    palette.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    DiagramEditorPage diagram = new DiagramEditorPage();
    CollapsibleSection section = new CollapsibleSection(palette, "Components",
        Arrays.asList(new PaletteItem("element", null), new PaletteItem("attribute", null)), diagram);
    section.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    final Button condition = new Button(shell, SWT.CHECK);
    condition.setText("Condition holds");
    ConditionalAction action = new ConditionalAction("Run", "Runs one of two actions", null);
    action.setActions(new Action() {
      @Override
      public void run() {
        result.setText("The condition held: first action");
      }
    }, new Action() {
      @Override
      public void run() {
        result.setText("The condition did not hold: second action");
      }
    }, new ActionCondition() {
      @Override
      public boolean isSatisfied() {
        return condition.getSelection();
      }
    });
    Button run = new Button(shell, SWT.PUSH);
    run.setText("Run the conditional action");
    run.addListener(SWT.Selection, action);

    shell.setSize(520, 560);
    shell.open();
    if (open != null) {
      display.asyncExec(dialogs.get(open));
    }
    return shell;
  }

  /**
   * @param args <code>pages [page]</code>, <code>dialogs [dialog]</code>,
   *        <code>editor FILE [PROJECT_FOLDER]</code>, <code>profiling FILE</code> or
   *        <code>ditamap FILE</code>.
   * @throws Exception When the pages cannot be created.
   */
  public static void main(String[] args) throws Exception {
    if (args.length > 1 && "profiling".equals(args[0])) {
      ProfilingHost.run(new File(args[1]));
      return;
    }
    Display display = new Display();
    String mode = args.length > 0 ? args[0] : "pages";
    String which = args.length > 1 ? args[1] : null;
    if ("dialogs".equals(mode) || "editor".equals(mode) || "ditamap".equals(mode)) {
      Shell shell = "ditamap".equals(mode) ? DitaHost.open(display, new File(which))
          : "editor".equals(mode)
          ? EditorHost.openEditorShell(display, new File(which),
              args.length > 2 ? new File(args[2]) : new File(which).getAbsoluteFile().getParentFile())
          : openDialogsShell(display, which);
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } else {
      Shell shell = new Shell(display);
      System.out.println("Preference dialog closed with " + (openPreferences(shell, which) == 0 ? "OK" : "Cancel"));
    }
    display.dispose();
  }
}
