package com.valtevik.editor.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Does the workspace's part for the plug-in's editors, which Eclipse's workspace does outside
 * the workbench: files of a project folder on disk, with their markers kept in memory. Only the
 * members the plug-in calls answer; the others throw.
 */
public class HostWorkspace {
  /**
   * The files handed out, by path, so a file has one set of markers.
   */
  private static final Map<File, IFile> files = new HashMap<File, IFile>();

  /**
   * @param file A file on disk.
   * @param projectDir The folder of its project.
   * @return The workspace file.
   */
  public static synchronized IFile file(File file, File projectDir) {
    File key = file.getAbsoluteFile();
    IFile found = files.get(key);
    if (found == null) {
      found = proxy(IFile.class, new FileHandler(key, project(projectDir.getAbsoluteFile())));
      files.put(key, found);
    }
    return found;
  }

  /**
   * @param file A workspace file.
   * @return An editor input on it, as the workbench hands an editor.
   */
  public static IEditorInput input(final IFile file) {
    return new IEditorInput() {
      @Override
      public <T> T getAdapter(Class<T> adapter) {
        return adapter == IFile.class || adapter == IResource.class ? adapter.cast(file) : null;
      }

      @Override
      public boolean exists() {
        return file.exists();
      }

      @Override
      public ImageDescriptor getImageDescriptor() {
        return null;
      }

      @Override
      public String getName() {
        return file.getName();
      }

      @Override
      public IPersistableElement getPersistable() {
        return null;
      }

      @Override
      public String getToolTipText() {
        return file.getLocation().toOSString();
      }
    };
  }

  /**
   * @param dir The folder of a project.
   * @return The project.
   */
  private static IProject project(final File dir) {
    return proxy(IProject.class, new InvocationHandler() {
      @Override
      public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
          case "getName":
            return dir.getName();
          case "getLocation":
            return Path.fromOSString(dir.getPath());
          case "getLocationURI":
            return dir.toURI();
          case "exists":
            return dir.isDirectory();
          case "getType":
            return IResource.PROJECT;
          default:
            return unsupported(self, method, args, dir);
        }
      }
    });
  }

  /**
   * Answers the calls on a file.
   */
  private static class FileHandler implements InvocationHandler {
    /**
     * The file on disk.
     */
    private final File file;
    /**
     * Its project.
     */
    private final IProject project;
    /**
     * Its markers.
     */
    private final List<IMarker> markers = new ArrayList<IMarker>();
    /**
     * The id of the next marker.
     */
    private long nextId = 1;

    /**
     * @param file The file on disk.
     * @param project Its project.
     */
    FileHandler(File file, IProject project) {
      this.file = file;
      this.project = project;
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
      switch (method.getName()) {
        case "getName":
          return file.getName();
        case "getFileExtension":
          String name = file.getName();
          return name.lastIndexOf('.') < 0 ? null : name.substring(name.lastIndexOf('.') + 1);
        case "getLocation":
        case "getRawLocation":
          return Path.fromOSString(file.getPath());
        case "getLocationURI":
        case "getRawLocationURI":
          return file.toURI();
        case "getProject":
          return project;
        case "exists":
          return file.isFile();
        case "getType":
          return IResource.FILE;
        case "getContents":
          try {
            return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
          } catch (IOException e) {
            throw new CoreException(Status.error(e.toString(), e));
          }
        case "setContents":
          try (InputStream in = (InputStream) args[0]) {
            Files.write(file.toPath(), in.readAllBytes());
          } catch (IOException e) {
            throw new CoreException(Status.error(e.toString(), e));
          }
          return null;
        case "refreshLocal":
          return null;
        case "createMarker":
          IMarker marker = marker((IFile) self, (String) args[0], nextId++);
          markers.add(marker);
          return marker;
        case "findMarkers":
          return find((String) args[0]).toArray(new IMarker[0]);
        case "deleteMarkers":
          for (IMarker found : find((String) args[0])) {
            found.delete();
          }
          return null;
        default:
          return unsupported(self, method, args, file);
      }
    }

    /**
     * @param type A marker type, null for all.
     * @return The markers of the type that exist.
     */
    private List<IMarker> find(String type) {
      List<IMarker> found = new ArrayList<IMarker>();
      for (IMarker marker : markers) {
        if (marker.exists() && (type == null || type.equals(marker.getAttribute(TYPE, null)))) {
          found.add(marker);
        }
      }
      return found;
    }

    /**
     * @param resource The file of the marker.
     * @param type The marker type.
     * @param id The marker id.
     * @return A marker whose attributes live in memory.
     */
    private IMarker marker(final IFile resource, final String type, final long id) {
      final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
      attributes.put(TYPE, type);
      return proxy(IMarker.class, new InvocationHandler() {
        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
          switch (method.getName()) {
            case "getType":
              return type;
            case "getId":
              return id;
            case "getResource":
              return resource;
            case "exists":
              return markers.contains(self);
            case "delete":
              markers.remove(self);
              return null;
            case "isSubtypeOf":
              return type.equals(args[0]);
            case "getAttribute":
              Object value = attributes.get(args[0]);
              return value == null && args.length > 1 ? args[1] : value;
            case "getAttributes":
              return args == null ? new HashMap<String, Object>(attributes) : null;
            case "setAttribute":
              attributes.put((String) args[0], args[1]);
              return null;
            case "setAttributes":
              if (args.length == 1) {
                @SuppressWarnings("unchecked")
                Map<String, Object> all = (Map<String, Object>) args[0];
                attributes.putAll(all);
              } else {
                for (int i = 0; i < ((String[]) args[0]).length; i++) {
                  attributes.put(((String[]) args[0])[i], ((Object[]) args[1])[i]);
                }
              }
              return null;
            default:
              return unsupported(self, method, args, type + " marker " + id);
          }
        }
      });
    }
  }

  /**
   * The attribute keeping a marker's type, for {@link FileHandler#find(String)}.
   */
  private static final String TYPE = HostWorkspace.class.getName() + ".type";

  /**
   * @param type An interface of the workspace.
   * @param handler What answers its calls.
   * @return An object of the interface.
   */
  static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(HostWorkspace.class.getClassLoader(), new Class<?>[] {type}, handler));
  }

  /**
   * Answers the members of <code>Object</code> and the default methods; throws for the others.
   *
   * @param self The proxy.
   * @param method The called method.
   * @param args The arguments.
   * @param name What the proxy stands for.
   * @return The answer.
   * @throws Throwable When the member is not one the plug-in calls.
   */
  static Object unsupported(Object self, Method method, Object[] args, Object name) throws Throwable {
    switch (method.getName()) {
      case "equals":
        return self == args[0];
      case "hashCode":
        return System.identityHashCode(self);
      case "toString":
        return String.valueOf(name);
      case "getAdapter":
        return ((Class<?>) args[0]).isInstance(self) ? self : null;
      default:
        if (method.isDefault()) {
          return InvocationHandler.invokeDefault(self, method, args);
        }
        throw new CoreException(new Status(IStatus.ERROR, "host", "Not done by the example host: " + method));
    }
  }
}
