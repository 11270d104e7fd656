package com.valtevik.editor.example;

import com.valtevik.editor.EditorPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the workbench's part for the plug-in: one window with one page, whose views are created
 * from the <code>org.eclipse.ui.views</code> extension of <code>plugin.xml</code> in a folder of
 * the host's window, and whose part listeners are told of the opened parts. The plug-in reaches it
 * through {@link EditorPlugin#getWorkbench()}, as it reaches the workbench in Eclipse. Only the
 * members the plug-in calls answer; the others throw.
 */
public class HostWorkbench {
  /**
   * The shell of the window.
   */
  private final Shell shell;
  /**
   * The folder of the views, showing one at a time.
   */
  private final Composite viewFolder;
  /**
   * The created views, by id.
   */
  private final Map<String, IViewPart> views = new LinkedHashMap<String, IViewPart>();
  /**
   * The part listeners.
   */
  private final List<IPartListener> partListeners = new ArrayList<IPartListener>();
  /**
   * The workbench.
   */
  private final IWorkbench workbench;

  /**
   * Creates the workbench and starts the plug-in in it, as the workbench starts the bundle.
   *
   * @param shell The shell of the window.
   * @param viewFolder The folder of the views.
   */
  public HostWorkbench(final Shell shell, Composite viewFolder) {
    this.shell = shell;
    this.viewFolder = viewFolder;
    viewFolder.setLayout(new StackLayout());
    final IPartService partService = HostWorkspace.proxy(IPartService.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "addPartListener":
            partListeners.add((IPartListener) args[0]);
            return null;
          case "removePartListener":
            partListeners.remove(args[0]);
            return null;
          default:
            return HostWorkspace.unsupported(self, method, args, "part service");
        }
      }
    });
    final IWorkbenchPage page = HostWorkspace.proxy(IWorkbenchPage.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "showView":
            return showView((String) args[0]);
          case "findView":
            return views.get(args[0]);
          case "findViewReference":
            return views.containsKey(args[0]) ? viewReference((String) args[0]) : null;
          default:
            return HostWorkspace.unsupported(self, method, args, "page");
        }
      }
    });
    final IWorkbenchWindow window = HostWorkspace.proxy(IWorkbenchWindow.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "getActivePage":
            return page;
          case "getPartService":
            return partService;
          case "getShell":
            return shell;
          default:
            return HostWorkspace.unsupported(self, method, args, "window");
        }
      }
    });
    workbench = HostWorkspace.proxy(IWorkbench.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "getActiveWorkbenchWindow":
            return shell.isDisposed() ? null : window;
          case "getDisplay":
            return shell.getDisplay();
          case "isStarting":
          case "isClosing":
            return false;
          default:
            return HostWorkspace.unsupported(self, method, args, "workbench");
        }
      }
    });
    new EditorPlugin() {
      @Override
      public IWorkbench getWorkbench() {
        return workbench;
      }
    };
  }

  /**
   * Shows a view brought to front, created first from <code>plugin.xml</code> when it is not
   * open: the view's class is created, then its control.
   *
   * @param id The id of the view.
   * @return The view.
   * @throws PartInitException When the view is not registered or cannot be created.
   */
  public IViewPart showView(String id) throws PartInitException {
    IViewPart view = views.get(id);
    if (view == null) {
      try {
        NodeList registered = EditorHost.pluginXml().getElementsByTagName("view");
        for (int i = 0; i < registered.getLength() && view == null; i++) {
          Element element = (Element) registered.item(i);
          if (id.equals(element.getAttribute("id"))) {
            view = (IViewPart) Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
          }
        }
      } catch (Exception e) {
        throw new PartInitException("Cannot create the view " + id, e);
      }
      if (view == null) {
        throw new PartInitException("No view " + id + " in plugin.xml");
      }
      Composite parent = new Composite(viewFolder, SWT.NONE);
      parent.setLayout(new FillLayout());
      view.createPartControl(parent);
      parent.setData(view);
      views.put(id, view);
      partOpened(view);
    }
    for (Control child : viewFolder.getChildren()) {
      if (child.getData() == view) {
        ((StackLayout) viewFolder.getLayout()).topControl = child;
      }
    }
    viewFolder.layout(true, true);
    view.setFocus();
    return view;
  }

  /**
   * Tells the part listeners that a part opened.
   *
   * @param part The part.
   */
  public void partOpened(IWorkbenchPart part) {
    for (IPartListener listener : new ArrayList<IPartListener>(partListeners)) {
      listener.partOpened(part);
    }
  }

  /**
   * @param id The id of an open view.
   * @return Its reference.
   */
  private IViewReference viewReference(final String id) {
    return HostWorkspace.proxy(IViewReference.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "getId":
            return id;
          case "getView":
            return views.get(id);
          default:
            return HostWorkspace.unsupported(self, method, args, "view reference " + id);
        }
      }
    });
  }
}
