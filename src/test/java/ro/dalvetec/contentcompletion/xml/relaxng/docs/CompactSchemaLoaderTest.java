package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.thaiopensource.relaxng.input.InputFormat;
import com.thaiopensource.relaxng.input.parse.compact.CompactParseInputFormat;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import ro.dalvetec.contentcompletion.xml.CIAttribute;

/**
 * Loads the documentation of the compact schema <code>rng/book.rnc</code>, which includes
 * <code>chapter.rnc</code>, includes <code>level.rnc</code> in a nested grammar and refers to
 * <code>status.rnc</code> and <code>note.rnc</code> as external patterns.
 */
public class CompactSchemaLoaderTest {
  private static final String BOOK = "urn:test:book";

  /**
   * Loads the test schema into a store.
   */
  private static AbstractDocStore load(AbstractDocStore store) {
    store.load(CompactSchemaLoaderTest.class.getResource("/rng/book.rnc").toString());
    return store;
  }

  /**
   * The documentation of elements, attributes and values, and the attribute defaults, come from
   * the annotations of the main and the included schema.
   */
  @Test
  public void loadsDocumentationAsText() {
    AbstractDocStore store = load(new CompactSchemaLoader());
    assertEquals("A book.", store.getElementDoc("book", BOOK));
    assertEquals("A chapter.", store.getElementDoc("chapter", BOOK));
    assertEquals("The language of the book.", store.getAttributeDoc("book", BOOK, "lang", null));
    assertEquals("An appendix.", store.getValueDoc("chapter", BOOK, "kind", null, "appendix"));
    assertEquals("en", store.getAttributeDefault("book", BOOK, "lang", ""));

    Map<String, String> defaults = new TreeMap<String, String>();
    for (CIAttribute attribute : store.getAttributes("book", BOOK)) {
      defaults.put(attribute.getNamespace() + " " + attribute.getName(), attribute.getDefaultValue());
    }
    assertEquals("{null lang=en, urn:test:ext draft=yes}", defaults.toString());
    assertNull(store.getAttributes("chapter", BOOK));
  }

  /**
   * Keys carry the element and attribute namespaces only when they have one.
   */
  @Test
  public void keysWithAndWithoutNamespaces() {
    AbstractDocStore store = load(new CompactSchemaLoader());
    assertNull(store.getElementDoc("book", null));
    assertEquals("yes", store.getAttributeDefault("book", BOOK, "draft", "urn:test:ext"));
    assertNull(store.getAttributeDefault("book", BOOK, "draft", null));
    // An element with no namespace has a value key without one.
    assertEquals("Ready to print.", store.getValueDoc("status", "", null, null, "final"));
    // Values of an attribute are kept under the attribute, not under its element.
    assertNull(store.getValueDoc("chapter", BOOK, null, null, "appendix"));
  }

  /**
   * Values in an included grammar and in an external pattern are documented, and an element
   * in an external pattern takes the namespace the reference passes on.
   */
  @Test
  public void followsIncludeAndExternalReference() {
    AbstractDocStore store = load(new CompactSchemaLoader());
    assertEquals("Hard reading.", store.getValueDoc("level", null, null, null, "hard"));
    assertEquals("Still being written.", store.getValueDoc("status", null, null, null, "draft"));
    assertEquals("A note at the end.", store.getElementDoc("note", BOOK));
  }

  /**
   * In HTML mode every documentation is a HTML document, separate annotations are joined with a
   * line break and the documentations of one key are merged into one body; as text they are
   * joined with a newline.
   */
  @Test
  public void severalDocsOnOneKeyAsTextAndHtml() {
    AbstractDocStore html = load(new AbstractDocStore(true) {
      protected InputFormat createInputFormat() {
        return new CompactParseInputFormat();
      }
    });
    assertEquals("<html><body>The kind of chapter.<br/>Chosen by the <i>editor</i>.</body></html>",
        html.getAttributeDoc("chapter", BOOK, "kind", null));
    assertEquals("<html><body>Easy reading.</body></html>", html.getValueDoc("level", null, null, null, "easy"));
    assertEquals("<html><body>The title of a chapter.<br/>The title of the book.</body></html>",
        html.getElementDoc("title", BOOK));

    AbstractDocStore text = load(new CompactSchemaLoader());
    assertEquals("The title of a chapter.\nThe title of the book.", text.getElementDoc("title", BOOK));
  }

  /**
   * A documentation already stored is not repeated, an empty one is ignored, and a later default
   * replaces an earlier one.
   */
  @Test
  public void storeRules() {
    AbstractDocStore store = new CompactSchemaLoader();
    store.addElementDoc("p", null, "Para.", false);
    store.addElementDoc("p", "", "Para.", false);
    store.addElementDoc("p", null, "", false);
    assertEquals("Para.", store.getElementDoc("p", ""));
    store.addAttributeDefault("p", null, "align", null, "left");
    store.addAttributeDefault("p", null, "align", null, "");
    store.addAttributeDefault("pre", null, "space", null, "keep");
    List<CIAttribute> attributes = store.getAttributes("p", null);
    assertEquals(1, attributes.size());
    assertEquals("", attributes.get(0).getDefaultValue());
  }
}
