package ro.dalvetec.xml.resolver;

import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;
import javax.xml.catalog.CatalogResolver;
import javax.xml.transform.Source;

/**
 * Holds the URI resolver of the application: the XML catalogs listed in the standard
 * <code>javax.xml.catalog.files</code> system property. A URI that no catalog maps resolves
 * to itself.
 */
public class UriResolverHolder {
  /**
   * The instance.
   */
  private static UriResolverHolder instance;
  /**
   * The catalog resolver.
   */
  private final CatalogResolver catalogResolver;

  /**
   * Constructor.
   */
  private UriResolverHolder() {
    CatalogFeatures features = CatalogFeatures.builder()
        .with(CatalogFeatures.Feature.RESOLVE, "continue").build();
    catalogResolver = CatalogManager.catalogResolver(features);
  }

  /**
   * @return The holder, created on first use.
   */
  public static synchronized UriResolverHolder getInstance() {
    if (instance == null) {
      instance = new UriResolverHolder();
    }
    return instance;
  }

  /**
   * @return The catalog resolver, which also resolves entities.
   */
  public CatalogResolver getCatalogResolver() {
    return catalogResolver;
  }

  /**
   * Resolves a URI through the catalogs.
   *
   * @param base The base URI, <code>null</code> if the reference is absolute.
   * @param href The reference.
   * @return The mapped URI, the reference made absolute when no catalog maps it, or
   *         <code>null</code> if it cannot be resolved.
   */
  public String resolve(String base, String href) {
    Source source = catalogResolver.resolve(href, base);
    return source == null ? null : source.getSystemId();
  }
}
