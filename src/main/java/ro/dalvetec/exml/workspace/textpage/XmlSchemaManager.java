/*
 * Answers content-completion questions for an XML text page by pairing the page's
 * ContentCompletionDocument with a SchemaProvider built from the document type info. The
 * create…Context methods build a fresh ContextBuilder at a given offset to describe that position,
 * and the query methods hand such a context to the ContentCompletionSchema taken from the
 * provider. Every query asks the provider for the schema again on each call; when there is none,
 * lists, arrays and descriptions come back null and boolean checks come back false.
 */
package ro.dalvetec.exml.workspace.textpage;

import java.net.URL;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.contentcompletion.xml.ContentCompletionSchema;
import ro.dalvetec.contentcompletion.xml.ContextBuilder;
import ro.dalvetec.contentcompletion.xml.NameValue;
import ro.dalvetec.contentcompletion.xml.SchemaProvider;
import ro.dalvetec.contentcompletion.xml.WhatAttributesCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.document.ContentCompletionDocument;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeInfo;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;

/**
 * Content completion
 */
public class XmlSchemaManager extends WSTextXMLSchemaManager{

  /**
   * Document.
   */
  private final ContentCompletionDocument document;
  /**
   * Schema type provider.
   */
  private final SchemaProvider typeProvider;
  
  /**
   * Constructor.
   * 
   * @param document Document.
   * @param typeInfo Schema type info.
   */
  public XmlSchemaManager(ContentCompletionDocument document, DocumentTypeInfo typeInfo) {
    // The document is used only to build contexts at an offset; schema answers come from the
    // provider.
    this.document = document;
    // One provider is built per manager; XmlTextEditorPage creates a new manager on each
    // getXMLSchemaManager call, so each manager gets its own provider.
    typeProvider = new SchemaProvider(typeInfo);
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#createWhatAttributesCanGoHereContext(int)
   */
  public WhatAttributesCanGoHereContext createWhatAttributesCanGoHereContext(int offset) {
    // Each context method builds a new ContextBuilder, so no context state is shared between
    // calls.
    return new ContextBuilder(offset, document).attributesContext();
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#createWhatElementsCanGoHereContext(int)
   */
  public WhatElementsCanGoHereContext createWhatElementsCanGoHereContext(int offset) throws BadLocationException {
    // Passes null to elementsContext, whose meaning is defined by ContextBuilder; this is the one
    // context method that declares BadLocationException.
    return new ContextBuilder(offset, document).elementsContext(null);
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#createWhatPossibleValuesHasAttributeContext(int)
   */
  public WhatPossibleValuesHasAttributeContext createWhatPossibleValuesHasAttributeContext(int offset) {
    // The values context is given the provider's values provider so that possible attribute values
    // can be computed for it.
    return new ContextBuilder(offset, document).valuesContext(typeProvider.getValuesProvider());
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getAttributeDescription(ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext)
   */
  public CIAttribute getAttributeDescription(WhatPossibleValuesHasAttributeContext context) {
    CIAttribute result = null;
    // Fetched per call rather than stored, so whatever schema the provider holds at call time is
    // used.
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Without a schema, no attribute description is available and null is returned.
      result = schema.getAttributeDescription(context);
    }
    return result;
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getChildrenElements(ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext)
   */
  public List<CIElement> getChildrenElements(WhatElementsCanGoHereContext context) {
    List<CIElement> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Child elements for the context's position; null rather than an empty list when no schema
      // exists.
      result = schema.getChildrenElements(context);
    }
    return result;
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getElementDescription(ro.dalvetec.contentcompletion.xml.Context)
   */
  public CIElement getElementDescription(Context context) {
    CIElement result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Null either when no schema exists or when the schema itself returns null.
      result = schema.getElementDescription(context);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getEntities()
   */
  public List<NameValue> getEntities() {
    List<NameValue> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Entities are read from the schema alone and need no context.
      result = schema.getEntities();
    }
    return result;
  }
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getGlobalElements()
   */
  public List<CIElement> getGlobalElements() {
    List<CIElement> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Global elements likewise need no context; null when no schema exists.
      result = schema.getGlobalElements();
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#getGrammarURLs()
   */
  public URL[] getGrammarURLs() {
    URL[] result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Null means no schema, not an empty set of grammars.
      result = schema.getGrammarURLs();
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#hasLoadingErrors()
   */
  public boolean hasLoadingErrors() {
    boolean result = false;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){    
      // Any non-null loading-errors value counts as an error; a missing schema reports no errors.
      result = schema.getLoadingErrors() != null;
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#isElementDescriptionSupported()
   */
  public boolean isElementDescriptionSupported() {
    boolean result = false;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Description support is off without a schema, whatever the document type.
      result = schema.isElementDescriptionSupported();
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#isLearnSchema()
   */
  public boolean isLearnSchema() {
    boolean result = false;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // False without a schema, so callers cannot tell a missing schema from a schema that returns
      // false.
      result = schema.isLearnSchema();
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#whatAttributesCanGoHere(ro.dalvetec.contentcompletion.xml.WhatAttributesCanGoHereContext)
   */
  public List<CIAttribute>whatAttributesCanGoHere(WhatAttributesCanGoHereContext context) {
    List<CIAttribute> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Attribute candidates for the context's position, or null without a schema.
      result = schema.whatAttributesCanGoHere(context);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#whatElementsCanGoHere(ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext)
   */
  public List<CIElement>whatElementsCanGoHere(WhatElementsCanGoHereContext context) {
    List<CIElement> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Element candidates for the context's position, or null without a schema.
      result  = schema.whatElementsCanGoHere(context);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#whatPossibleValuesHasAttribute(ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext)
   */
  public List<CIValue>whatPossibleValuesHasAttribute(WhatPossibleValuesHasAttributeContext context) {
    List<CIValue> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Value candidates for the attribute in the context, or null without a schema.
      result = schema.whatPossibleValuesHasAttribute(context);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager#whatPossibleValuesHasElement(ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext)
   */
  public List<CIValue> whatPossibleValuesHasElement(WhatElementsCanGoHereContext context) {
    List<CIValue> result = null;
    ContentCompletionSchema schema = typeProvider.getSchema();
    
    if(schema != null){
      // Element values use an elements context, not a values context, and are null without a
      // schema.
      result = schema.whatPossibleValuesHasElement(context);
    }
    return result;
  }

}
