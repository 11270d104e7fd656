/*
 * Extends the text page with XML features: XPath queries through the editor component's XPath
 * effector, a schema manager for content completion, and the page acting as its own document
 * controller. Both XPath methods cast the editor component to XmlEditorComponent, request a
 * node-set result and wrap any failure in an XPathException that includes the cause's message.
 * findElementsByXPath keeps only DOM Node results and turns each one into a TextNodeRange of
 * offsets and columns, while evaluateXPath returns the raw result objects.
 */
package ro.dalvetec.exml.workspace.textpage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import ro.dalvetec.exml.editor.base.TextEditor;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorComponent;
import ro.dalvetec.exml.editor.xmleditor.text.XmlEditor;
import ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;
import ro.dalvetec.exml.workspace.api.editor.page.text.actions.TextActionsProvider;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextDocumentController;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextOperationException;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextNodeRange;
import ro.dalvetec.exml.workspace.api.editor.page.text.xml.XPathException;

public class XmlTextEditorPage extends TextEditorPage implements WSXMLTextEditorPage,
                                                                 TextDocumentController{
	
  /**
   * Logger for logging.
   */
  private static Logger logger = Logger.getLogger(XmlTextEditorPage.class.getName());
 
  
  /**
   * Constructor.
   * 
   * @param editor Parent Text editor.
   * @param actionsProvider The actions provider.
   */
  public XmlTextEditorPage(
		  TextEditor editor, 
		  TextActionsProvider actionsProvider) {
    super(editor,actionsProvider);
  }
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#findElementsByXPath(String)
   */
  public WSXMLTextNodeRange[] findElementsByXPath(String xpath) throws XPathException{
	  // Starts empty, so a null result or a result with no nodes yields a zero-length array rather
	  // than null.
	  List rangeList = new ArrayList();
	  
	  WSXMLTextNodeRange[] ranges = null;
	  
	  // This cast sits outside the try block, so a ClassCastException from it is not wrapped in
	  // XPathException.
	  XmlEditorComponent comp = (XmlEditorComponent) editor.getEditorComponent();
	  
	    try {
	      // 2 requests a node set result
	      ro.dalvetec.xml.xpath.XPathQueryResult result = comp.getXPathEffector().query(xpath, 
	              2);

	      if(result != null){

	          List nodes = result.getResults();

	          if(nodes != null){
	            for (int i = 0; i < nodes.size(); i++) {
	              Object node = nodes.get(i);
	              // Result objects that are not DOM Nodes are skipped and produce no range.
	              if (node instanceof Node) {
	            	  
	                  // Each range carries the start offset, end offset, start column and end
	                  // column that the query result reports for the node.
	                  rangeList.add(new TextNodeRange(result.getStartOffset((Node)node),
	                		  							result.getEndOffset((Node)node),
							                			result.getStartColumn((Node)node),
							                			result.getEndColumn((Node)node )));
	              }
	            }
	          }

	      }
	    } catch (Exception e) {
	    	// The full stack trace is logged only at debug level; the exception is rethrown
	    	// regardless.
	    	if(logger.isDebugEnabled()){
	    		logger.debug(e,e);
	    	}
	    	// The message is built by string concatenation, so a cause without a message reads
	    	// "Cause null".
	    	throw new XPathException("The xpath expression cannot be evaluated. "+
	    								"Cause "+e.getMessage(),e);
	      
	    }
	    ranges = (WSXMLTextNodeRange[]) rangeList.toArray(new WSXMLTextNodeRange[]{});
	  return ranges;
  }
  
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#evaluateXPath(String)
   */
  public Object[] evaluateXPath(String xpath) throws XPathException{
	  // As in findElementsByXPath, this cast is outside the try block and is not wrapped.
	  XmlEditorComponent comp = (XmlEditorComponent) editor.getEditorComponent();
	  
	  List xpathResult = new ArrayList(); 
	  try {
	    List result = comp.getXPathEffector().query(xpath, 
               2).getResults();

	    if(result != null){
	    	
	      // A null or empty result leaves the empty list in place, so the caller gets a
	      // zero-length array.
	      if(result.size() > 0){
	    	  
	    	  xpathResult = result;
	      }
	    }
	  }catch (Exception e){
		  if(logger.isDebugEnabled()){
	    		logger.debug(e,e);
	    	}
		    throw new XPathException("The xpath expression cannot be evaluated. "+
				"Cause "+e.getMessage(),e);
	  }
	  
	  
	  return xpathResult.toArray();
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.WSTextEditorPage#getXMLSchemaManager()
   */
  public WSTextXMLSchemaManager getXMLSchemaManager(){
    // Only an XmlEditor gets a schema manager; each call builds a new one from the editor's
    // document and document type provider, and any other editor gets null.
    if(editor instanceof XmlEditor){
      return new XmlSchemaManager(editor.getDocument(),
                                  editor.getEditorComponent().getDocumentTypeProvider());
    }
    return null;
  } 
  
  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextEditorPage#getDocumentController()
   */
  public TextDocumentController getDocumentController() {
    // The page is its own document controller, so insertXMLFragment is reached through this
    // returned reference.
    return this;
  }


  /**
   * @see ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextDocumentController#insertXMLFragment(java.lang.String, java.lang.String, ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition)
   */
  public void insertXMLFragment(
      String xmlFragment, 
      String bookmark,
      RelativeInsertPosition insertPosition) throws TextOperationException {
    // Does nothing.
  }

}
