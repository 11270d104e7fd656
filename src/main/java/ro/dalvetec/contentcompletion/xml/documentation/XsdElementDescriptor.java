/*
 * Exposes one XML Schema element declaration through the ElementDescriptor interface for content
 * completion, so that name, namespace, nillability and fixed-value status come from the
 * declaration. Annotation, attributes and child-element guesses are fetched from the SchemaManager
 * on first request and cached. The constructor takes a private copy of the namespace mapping and
 * adjusts it before any getter runs. Content type and the xmlns decision are computed once and
 * held in boxed fields whose null means "not yet computed". Every setter except setAnnotation
 * throws NotAllowedOperationException.
 */
package ro.dalvetec.contentcompletion.xml.documentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;

import ro.dalvetec.contentcompletion.xml.ElementDescriptor;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Extends the {@link ElementDescriptor} implementation with the support for XML Schema.
 */
public class XsdElementDescriptor extends ElementDescriptor {
    
    /**
     * Declaration that every getter reads from; it is dereferenced without a null check everywhere
     * except hasFixedValue.
     */
    private final XSElementDeclaration schemaElement;

    /**
     * Private copy of the caller's mapping (or a fresh one), so the mapping additions made below
     * never change the caller's instance.
     */
    private ProxyNamespaceMapping namespaceMapping;

    /**
     * Supplies the annotation, attributes and guessed children computed from the schema.
     */
    private final SchemaManager manager;

    /**
     * Passed unchanged to collectGuessElements together with expandGroups.
     */
    private boolean expandChoices;

    private boolean expandGroups;

    /**
     * Caches isDeclareXmlns; null means not yet computed.
     */
    private Boolean declareXmlnsValue;

    /**
     * Caches getContentType; null means not yet computed.
     */
    private Integer contentTypeValue;
    
    /**
     * Set only by setAnnotation; when non-null it takes precedence over the schema annotation.
     */
    private String annotationText;

    public XsdElementDescriptor(SchemaManager manager, XSElementDeclaration element, 
            ProxyNamespaceMapping namespaceMapping, 
            boolean expandChoices, 
            boolean expandGroups,
            boolean declareXsi) {
        this.manager = manager;
        this.schemaElement = element;
        this.namespaceMapping = namespaceMapping;
        this.expandChoices = expandChoices;
        this.expandGroups = expandGroups;

        // Clone before any addMapping call so the caller's mapping stays as it was.
        if (this.namespaceMapping != null) {
            this.namespaceMapping = (ProxyNamespaceMapping) this.namespaceMapping.clone();
        } 
        
        // isDeclareXmlns() is the left operand, so it runs even when the mapping is null; its
        // result is cached here, before any mapping is added, and later calls return this frozen
        // value.
        if (isDeclareXmlns() && this.namespaceMapping != null) {
            this.namespaceMapping.addMapping("", getNamespace() == null ? "" : getNamespace());
        }

        // With no mapping supplied, one is built holding xsi (if requested) and the element's
        // namespace as the default namespace when that namespace is non-null and non-empty.
        if (this.namespaceMapping == null) {
            this.namespaceMapping = new ProxyNamespaceMapping();
            if (declareXsi) {
                this.namespaceMapping.addMapping("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            }
            if (getNamespace() != null && !"".equals(getNamespace())) {
                this.namespaceMapping.addMapping("", getNamespace());
            }
        } else {
            // A prefix found for the namespace is stored directly; an empty or null result leaves
            // prefix null so getPrefix looks it up later.
            if (!"".equals(getNamespace())) {
                String prefix = this.namespaceMapping.getPrefixForNamespace(getNamespace());
                if (!"".equals(prefix)) {
                    this.prefix = prefix;
                }
            }
        }
    }

    @Override
    public String getAnnotation() {
        // An explicit annotation from setAnnotation wins; otherwise the manager's value is cached
        // in the inherited field, and a null result from the manager causes a new lookup on the
        // next call.
        if(annotationText != null) {
            return annotationText;
        }
        if (annotation == null) {
            annotation = manager.getElementAnnotation(schemaElement);
        }
        return annotation;
    }

    @Override
    public List getAttributes() {
        // The empty list is assigned first so that a null result from the manager still leaves a
        // non-null, cached list and the manager is not asked again.
        if (this.attributes == null) {
            this.attributes = new ArrayList(0);
            List attributes = manager.getTypeAttributes(schemaElement.getTypeDefinition(), namespaceMapping, schemaElement);
            if (attributes != null) {
                this.attributes = attributes;
            }
        }
        return this.attributes;
    }

    @Override
    public int getContentType() {
        if (contentTypeValue == null) {
            // -1 covers simple types and any complex content type not listed below, for example
            // simple content.
            int retVal = -1;
            if (schemaElement.getTypeDefinition() instanceof XSComplexTypeDefinition) {
                short ct = ((XSComplexTypeDefinition) schemaElement.getTypeDefinition()).getContentType();
                // map the schema content type to the descriptor content type
                switch (ct) {
                    case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
                        retVal = 1;
                        break;
                    case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
                        retVal = 2;
                        break;
                    case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
                        retVal = 3;
                        break;
                }
            }
            // Caching as an Integer lets a -1 result be remembered as well.
            contentTypeValue = Integer.valueOf(retVal);
        }
        return contentTypeValue;
    }

    @Override
    public List getGuessElements() {
        if (guessElements == null) {
            // The empty list is assigned before the call, since the manager is given this
            // descriptor and fills its guess list; the call starts at depth 0 with an empty stack.
            guessElements = new ArrayList();
            manager.collectGuessElements(schemaElement, this, namespaceMapping, 0, new Stack(), this.expandChoices, this.expandGroups);
        }
        
        // An empty result is reported as null, but the empty list stays cached, so the manager is
        // not called again.
        if(guessElements != null && guessElements.isEmpty()) {
            return null;
        }
        return guessElements;
    }

    @Override
    public String getModelDescription() {
        // Always empty; no model description is built from the schema.
        return "";
    }

    @Override
    public String getName() {
        return schemaElement.getName();
    }

    @Override
    public String getNamespace() {
        return schemaElement.getNamespace();
    }

    @Override
    public List getPossibleValues() {
        // Enumerated values are never offered by this descriptor.
        return null;
    }

    @Override
    public String getPrefix() {
        // A null namespace gives an empty prefix; both empty and null are returned as null,
        // meaning the element is written unprefixed, and a null lookup result is retried on the
        // next call.
        if (prefix == null) {
            prefix = getNamespace() == null ?
                    "" : namespaceMapping.getPrefixForNamespace(getNamespace());
        }
        return prefix == null || "".equals(prefix) ? null : prefix;
    }

    @Override
    public String getTypeDescription() {
        String retVal = "";
        // Only simple types contribute a name; complex types give an empty description.
        if (schemaElement.getTypeDefinition() instanceof XSSimpleType) {
            XSSimpleType type = (XSSimpleType) schemaElement.getTypeDefinition();
            retVal = type.getName();
        } 
        return retVal;
    }

    @Override
    public boolean isNillable() {
        return schemaElement.getNillable();
    }

    @Override
    public boolean isDeclareXmlns() {
        // Decides whether the element must carry its own xmlns declaration. With a mapping: an
        // unmapped namespace (null prefix) needs one; with an empty prefix, it is needed only when
        // the second lookup finds no entry while some default namespace is bound. Without a
        // mapping, any non-empty namespace needs one.
        if (declareXmlnsValue == null) {
            boolean retVal = false;
            if (namespaceMapping != null) {
                String prefix = getNamespace() == null ? 
                        "" : namespaceMapping.getPrefixForNamespace(getNamespace());
                if (prefix != null) {
                    if ("".equals(prefix)) {
                        // For a non-null namespace this repeats the first lookup; for a null
                        // namespace it asks about the empty namespace, e.g. no entry for "" while
                        // "" is bound as a prefix to another namespace gives true.
                        String nsEntry = namespaceMapping.getPrefixForNamespace(
                                getNamespace() == null ? "" : getNamespace());
                        if (nsEntry == null && namespaceMapping.getNamespaceForPrefix("") != null) {
                            retVal = true;
                        }
                    }
                } else {
                    retVal = true;
                }
            } else if (getNamespace() != null && !"".equals(getNamespace())) {
                retVal = true;
            }
            declareXmlnsValue = retVal;
        }
        return declareXmlnsValue;
    }

    //---------------------------------------Not supported methods--------------------------------

    @Override
    public String getFacetFractionDigitsValue() {
        // Facet getters from here on always return null; no facet data is read from the schema.
        return null;
    }

    @Override
    public String getFacetLengthValue() {
        return null;
    }

    @Override
    public String getFacetMaxExclusiveValue() {
        return null;
    }

    @Override
    public String getFacetMaxInclusiveValue() {
        return null;
    }

    @Override
    public String getFacetMaxLengthValue() {
        return null;
    }

    @Override
    public String getFacetMinExclusiveValue() {
        return null;
    }

    @Override
    public String getFacetMinInclusiveValue() {
        return null;
    }

    @Override
    public String getFacetMinLengthValue() {
        return null;
    }

    @Override
    public String getFacetPattern() {
        return null;
    }

    @Override
    public String getFacetTotalDigitsValue() {
        return null;
    }

    @Override
    public String getFacetWhitespaceValue() {
        return null;
    }

    @Override
    public void setAnnotation(String annotation) {
        // Stored separately from the inherited annotation so the manager-derived value stays
        // cached underneath and is shadowed while this is non-null.
        this.annotationText = annotation;        
    }

    @Override
    public void setAttributes(List list) {
        // This setter and every other setter below throw, because their values are derived from
        // the schema declaration.
        throw new NotAllowedOperationException("Method setAttributes() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setContentType(int contentType) {
        throw new NotAllowedOperationException("Method setContentType() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setName(String name) {
        throw new NotAllowedOperationException("Method setName() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setNamespace(String namespace) {
        throw new NotAllowedOperationException("Method setNamespace() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setNillable(boolean nillable) {
        throw new NotAllowedOperationException("Method setNillable() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setPrefix(String prefix) {
        throw new NotAllowedOperationException("Method setPrefix() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setTypeDescription(String typeDescription) {
        throw new NotAllowedOperationException("Method setTypeDescription() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setDeclareXmlns(boolean declareXmlns) {
        throw new NotAllowedOperationException("Method setDeclareXmlns() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetFractionDigitsValue(String fractionDigits) {
        throw new NotAllowedOperationException("Method setFacetFractionDigitsValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetLengthValue(String length) {
        throw new NotAllowedOperationException("Method setFacetLengthValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMaxExclusiveValue(String maxExclusive) {
        throw new NotAllowedOperationException("Method setFacetMaxExclusiveValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMaxInclusiveValue(String maxInclusive) {
        throw new NotAllowedOperationException("Method setFacetMaxInclusiveValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMaxLengthValue(String maxLength) {
        throw new NotAllowedOperationException("Method setFacetMaxLengthValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMinExclusiveValue(String minExclusive) {
        throw new NotAllowedOperationException("Method setFacetMinExclusiveValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMinInclusiveValue(String minInclusive) {
        throw new NotAllowedOperationException("Method setFacetMinInclusiveValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetMinLengthValue(String minLength) {
        throw new NotAllowedOperationException("Method setFacetMinLengthValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetPattern(String pattern) {
        throw new NotAllowedOperationException("Method setFacetPattern() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetTotalDigitsValue(String totalDigits) {
        throw new NotAllowedOperationException("Method setFacetTotalDigitsValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setFacetWhitespaceValue(String whitespace) {
        throw new NotAllowedOperationException("Method setFacetWhitespaceValue() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setModelDescription(String modelDescription) {
        throw new NotAllowedOperationException("Method setModelDescription() is not allowed to be called for XSDCIElement");
    }

    @Override
    public void setPossiblesValues(List possibleValues) {
        throw new NotAllowedOperationException("Method setPossiblesValues() is not allowed to be called for XSDCIElement");
    }

    @Override
    public boolean hasFixedValue() {
    	// True only for a declaration with a fixed value constraint; a default value or no
    	// constraint gives false.
    	if (schemaElement != null && 
    			schemaElement.getConstraintType() == XSConstants.VC_FIXED) {
    		return true; 
    	}
    	return false;
    }
}
