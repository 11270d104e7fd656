package com.valtevik.editor.util;

import com.valtevik.editor.EditorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;

/**
 * The markers of the errors the editors find, of the types <code>plugin.xml</code> declares, and
 * the positioned info of each. A marker's attributes take only strings, numbers and booleans,
 * so the info of a marker is kept here while the marker lives.
 */
public class MarkerUtil {
  /**
   * The positioned info of the markers.
   */
  private static final Map<IMarker, DocumentPositionedInfo> infos = new HashMap<IMarker, DocumentPositionedInfo>();

  /**
   * @return The type of the markers of static errors, such as those of compiling a stylesheet.
   */
  public static String getStaticErrorMarkerType() {
    return EditorPlugin.PLUGIN_ID + ".staticErrorMarker";
  }

  /**
   * @return The type of the markers of validation errors.
   */
  public static String getValidationErrorMarkerType() {
    return EditorPlugin.PLUGIN_ID + ".validationErrorMarker";
  }

  /**
   * @param marker A marker.
   * @return Its positioned info, null when it has none.
   */
  public static synchronized DocumentPositionedInfo getDocumentPositionedInfo(IMarker marker) {
    return infos.get(marker);
  }

  /**
   * Puts an error marker on a file, on the text the error is about.
   *
   * @param file The file.
   * @param type The marker type.
   * @param info The error.
   * @return The marker.
   * @throws CoreException When the marker cannot be created.
   */
  public static synchronized IMarker addMarker(IFile file, String type, XmlDocumentPositionedInfo info)
      throws CoreException {
    IMarker marker = file.createMarker(type);
    marker.setAttributes(
        new String[] {IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER, IMarker.CHAR_START, IMarker.CHAR_END},
        new Object[] {info.getMessage(), IMarker.SEVERITY_ERROR, info.getLine(),
            info.getSourceReference().getStartOffset(), info.getSourceReference().getEndOffset()});
    infos.put(marker, info);
    return marker;
  }

  /**
   * Deletes the markers of a type from a file, with their info.
   *
   * @param file The file.
   * @param type The marker type.
   * @throws CoreException When the markers cannot be deleted.
   */
  public static synchronized void deleteMarkers(IFile file, String type) throws CoreException {
    for (IMarker marker : file.findMarkers(type, false, 0)) {
      infos.remove(marker);
    }
    file.deleteMarkers(type, false, 0);
  }
}
