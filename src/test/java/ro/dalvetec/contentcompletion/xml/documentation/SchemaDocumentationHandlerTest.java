package ro.dalvetec.contentcompletion.xml.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSModel;
import org.junit.Test;

/**
 * Turns the annotation of the element <code>memo</code> in <code>xsd/memo.xsd</code> into text
 * and HTML.
 */
public class SchemaDocumentationHandlerTest {

  /**
   * @return The documentation of the memo element, as the handler makes it.
   */
  private static String documentation(boolean plainText) throws Exception {
    XSModel model = new XMLSchemaLoader().loadURI(
        SchemaDocumentationHandlerTest.class.getResource("/xsd/memo.xsd").toString());
    XSAnnotation annotation = (XSAnnotation) model.getElementDeclaration("memo", "urn:test:memo")
        .getAnnotations().item(0);
    SchemaDocumentationHandler handler = new SchemaDocumentationHandler(plainText);
    annotation.writeAnnotation(handler, XSAnnotation.SAX_CONTENTHANDLER);
    return handler.getResult();
  }

  /**
   * As text, each documentation starts a block, tagged with its language, whitespace is
   * collapsed, list items are numbered or bulleted and the appinfo is left out.
   */
  @Test
  public void documentationAsText() throws Exception {
    String text = documentation(true).replaceAll(" +\n", "\n").replaceAll("\n+", "\n").trim();
    assertEquals("[en] A short written message .\nParts:\n  1 header\n  2 body\n  * signed", text);
  }

  /**
   * As HTML, the markup is kept inside one html/body pair, without the schema's own elements,
   * and the appinfo is left out.
   */
  @Test
  public void documentationAsHtml() throws Exception {
    String html = documentation(false).replaceAll("\\s+", " ");
    assertTrue(html, html.startsWith("<html> <body> A short written <b"));
    assertTrue(html, html.contains("<li>header</li> <li>body</li> </ol>"));
    assertTrue(html, html.endsWith("</body> </html> "));
    assertFalse(html, html.contains("Tool hint") || html.contains("documentation") || html.indexOf("<body") != html.lastIndexOf("<body"));
  }
}
