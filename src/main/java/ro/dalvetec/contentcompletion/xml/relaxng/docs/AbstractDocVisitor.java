package ro.dalvetec.contentcompletion.xml.relaxng.docs;

import com.thaiopensource.relaxng.edit.AbstractPatternVisitor;
import com.thaiopensource.relaxng.edit.ComponentVisitor;
import com.thaiopensource.relaxng.edit.CompositePattern;
import com.thaiopensource.relaxng.edit.DefineComponent;
import com.thaiopensource.relaxng.edit.DivComponent;
import com.thaiopensource.relaxng.edit.GrammarPattern;
import com.thaiopensource.relaxng.edit.IncludeComponent;
import com.thaiopensource.relaxng.edit.NameClassedPattern;
import com.thaiopensource.relaxng.edit.Pattern;
import com.thaiopensource.relaxng.edit.UnaryPattern;

/**
 * Base of the documentation visitors. It walks the patterns of one element or attribute
 * content: it does not enter a nested element or attribute, follows no reference and, in a
 * grammar, visits the start pattern only. Subclasses override what they collect or follow.
 */
public abstract class AbstractDocVisitor extends AbstractPatternVisitor<Object> implements ComponentVisitor<Object> {

	/**
	 * An element or attribute has content of its own, so it is not entered.
	 */
	public Object visitNameClassed(NameClassedPattern p) {
		return null;
	}

	public Object visitUnary(UnaryPattern p) {
		p.getChild().accept(this);
		return null;
	}

	public Object visitComposite(CompositePattern p) {
		p.childrenAccept(this);
		return null;
	}

	public Object visitGrammar(GrammarPattern p) {
		p.componentsAccept(this);
		return null;
	}

	public Object visitPattern(Pattern p) {
		return null;
	}

	public Object visitDefine(DefineComponent c) {
		if (DefineComponent.START.equals(c.getName())) {
			c.getBody().accept(this);
		}
		return null;
	}

	public Object visitDiv(DivComponent c) {
		c.componentsAccept(this);
		return null;
	}

	public Object visitInclude(IncludeComponent c) {
		c.componentsAccept(this);
		return null;
	}
}
