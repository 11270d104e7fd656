package ro.dalvetec.xml.parser;

import com.thaiopensource.resolver.Resolver;
import com.thaiopensource.resolver.xml.sax.SAX;

import ro.dalvetec.xml.resolver.UriResolverHolder;

/**
 * Creates the resolvers the schema parsers use for entities and included documents.
 */
public class EntityResolverFactory {

  /**
   * Creates a resolver that maps every entity and included document through the application's
   * catalogs, and leaves an unmapped one to the default resolution.
   *
   * @return The resolver.
   */
  public static Resolver createEntityResolver() {
    return SAX.createResolver(UriResolverHolder.getInstance().getCatalogResolver(), true);
  }
}
