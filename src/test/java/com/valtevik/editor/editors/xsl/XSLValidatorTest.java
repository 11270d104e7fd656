/*
 * Tests the errors XSLValidator reports for stylesheets and the fixes attached to them. fixed
 * validates a document that must have exactly one error, applies the fix with the given
 * description through XmlEditorOperations that insert into a JFace Document, and returns the new
 * text. assertFixCompiles then validates that text again and requires no errors.
 */
package com.valtevik.editor.editors.xsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.junit.Test;

import ro.dalvetec.exml.editor.xmleditor.XmlEditorOperations;
import ro.dalvetec.exml.validation.XmlDocumentPositionedInfo;
import ro.dalvetec.quickfix.QuickFix;

/**
 * The fixes the compiled stylesheet's errors get: each inserts a declaration after which the
 * stylesheet compiles.
 */
public class XSLValidatorTest {
  /**
   * The start of the stylesheets.
   */
  private static final String START = "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"3.0\">\n";

  @Test
  public void eachFixOfAnUndeclaredVariableMakesTheStylesheetCompile() throws Exception {
    String stylesheet = START
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:choose>\n"
        + "      <xsl:when test=\"$flag\"><out/></xsl:when>\n"
        + "    </xsl:choose>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n";
    // Each of the four fixes for $flag is tried on its own copy of the stylesheet.
    for (String fix : Arrays.asList("Create local variable \"flag\"", "Create template parameter \"flag\"",
        "Create global variable \"flag\"", "Create global parameter \"flag\"")) {
      assertFixCompiles(stylesheet, fix);
    }
    // The local variable goes just before the xsl:choose that uses it, at that element's
    // indentation of four spaces.
    assertTrue(fixed(stylesheet, "Create local variable \"flag\"").contains(
        "\n    <xsl:variable name=\"flag\" select=\"''\"/>\n    <xsl:choose>\n"));
  }

  @Test
  public void aMissingTemplateFunctionAttributeSetOrCharacterMapIsCreated() throws Exception {
    // The with-param must also fit the created template, or the fixed stylesheet still reports an
    // error.
    assertFixCompiles(START
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:call-template name=\"footer\">\n"
        + "      <xsl:with-param name=\"year\" select=\"2024\"/>\n"
        + "    </xsl:call-template>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n", "Create template \"footer\"");
    // The namespace f is declared on the template, so the created function can be named f:double.
    assertFixCompiles(START
        + "  <xsl:template match=\"/\" xmlns:f=\"urn:f\">\n"
        + "    <xsl:value-of select=\"f:double(2)\"/>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n", "Create function \"f:double\"");
    assertFixCompiles(START
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:element name=\"x\" use-attribute-sets=\"common\"/>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n", "Create attribute set \"common\"");
    // An xsl:output naming a missing character map is enough for the error and its fix.
    assertFixCompiles(START
        + "  <xsl:output use-character-maps=\"quotes\"/>\n"
        + "</xsl:stylesheet>\n", "Create character map \"quotes\"");
  }

  @Test
  public void noFixDeclaresAFunctionOfTheStandardNamespaceOrAVariableWhereNoneCanGo() throws Exception {
    // $q is used in a param's select, where the fixes offer no local variable, and doubled has no
    // prefix, so it is in the standard function namespace.
    List<XmlDocumentPositionedInfo> errors = validate(new Document(START
        + "  <xsl:template match=\"/\">\n"
        + "    <xsl:param name=\"p\" select=\"$q\"/>\n"
        + "    <xsl:value-of select=\"doubled(2)\"/>\n"
        + "  </xsl:template>\n"
        + "</xsl:stylesheet>\n"));
    assertEquals(2, errors.size());
    // The errors come in document order, and each keeps the text its source reference covers.
    assertEquals(Arrays.asList("Create template parameter \"q\"", "Create global variable \"q\"",
        "Create global parameter \"q\""), descriptions(errors.get(0)));
    assertEquals("$q", errors.get(0).getSourceReference().getTextReference());
    // The unknown standard function gets no fix.
    assertEquals(0, errors.get(1).getQuickFixes().size());
    assertEquals("doubled", errors.get(1).getSourceReference().getTextReference());
  }

  /**
   * Applies a fix, then checks the stylesheet compiles.
   *
   * @param stylesheet The stylesheet.
   * @param description The fix.
   * @throws Exception When the document cannot be edited.
   */
  private static void assertFixCompiles(String stylesheet, String description) throws Exception {
    String fixed = fixed(stylesheet, description);
    List<XmlDocumentPositionedInfo> errors = validate(new Document(fixed));
    assertTrue(description + " leaves " + errors + " in\n" + fixed, errors.isEmpty());
  }

  /**
   * @param stylesheet A stylesheet with one error.
   * @param description The description of a fix of the error.
   * @return The stylesheet the fix makes.
   * @throws Exception When the document cannot be edited.
   */
  private static String fixed(String stylesheet, String description) throws Exception {
    final Document document = new Document(stylesheet);
    List<XmlDocumentPositionedInfo> errors = validate(document);
    // A stylesheet with more or fewer than one error fails here, with the list of its errors as
    // the message.
    assertEquals(errors.toString(), 1, errors.size());
    for (QuickFix fix : errors.get(0).getQuickFixes()) {
      if (fix.getDescription().equals(description)) {
        // The fix inserts by replacing zero characters at the offset; a bad offset is rethrown
        // unchecked, which fails the test.
        fix.apply(new XmlEditorOperations() {
          @Override
          public void insertXMLFragment(String fragment, int offset) {
            try {
              document.replace(offset, 0, fragment);
            } catch (BadLocationException e) {
              throw new IllegalStateException(e);
            }
          }

          @Override
          public void endCompoundEdit() {
            // One edit.
          }

          @Override
          public void beginCompoundEdit() {
            // One edit.
          }
        });
        // The first fix with a matching description is applied and the edited text returned.
        return document.get();
      }
    }
    // The message lists the fixes the error has, to show what the description should have been.
    throw new AssertionError("No fix " + description + " in " + descriptions(errors.get(0)));
  }

  /**
   * @param document A stylesheet.
   * @return Its errors.
   */
  private static List<XmlDocumentPositionedInfo> validate(Document document) {
    // The validator compiles the document's text under the given system ID.
    return new XSLValidator(document).validate("file:/tmp/style.xsl");
  }

  /**
   * @param error An error.
   * @return The descriptions of its fixes.
   */
  private static List<String> descriptions(XmlDocumentPositionedInfo error) {
    List<String> descriptions = new ArrayList<String>();
    for (QuickFix fix : error.getQuickFixes()) {
      descriptions.add(fix.getDescription());
    }
    return descriptions;
  }
}
