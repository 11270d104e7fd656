package com.valtevik.editor.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;

/**
 * The URLs of the workspace's resources.
 */
public class ResourceURLs {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ResourceURLs.class.getName());

  /**
   * @param resource A resource of the workspace.
   * @return The URL of its location, null when it has none.
   */
  public static URL getURL(IResource resource) {
    URI location = resource.getLocationURI();
    try {
      return location != null ? location.toURL() : null;
    } catch (MalformedURLException | IllegalArgumentException e) {
      logger.warn("No URL for " + location, e);
      return null;
    }
  }
}
