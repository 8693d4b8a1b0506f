/*
 * Walks an Eclipse XSD schema model depth first and calls the strategy's before hook on entering
 * each component and its after hook once that component's children are done. Every nested callback
 * therefore falls between its parent's two hooks. Each call passes an owner: top-level contents
 * get the schema, particles and attributes get the enclosing complex type, and element
 * declarations pass their owner on unchanged. A shared visited list keeps schemas, type
 * definitions and group definitions from being walked twice. It is never cleared, so an instance
 * walks each such component once for its whole life.
 */
package org.ralvodex.xsddesigner.strategy.ecore;

import java.util.Vector;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupContent;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSchemaContent;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.ralvodex.xsddesigner.utils.EmfUtils;

/**
 * Walks an XSD schema and notifies the strategy before and after each visited component.
 */
public class EcoreVisitor {

    /**
     * Receives every hook; it stays null until setStrategy is called, and any visit before that
     * throws a NullPointerException.
     */
    private IEcoreStrategy _strategy;

    /**
     * Holds components already walked and is checked with contains, a linear search. Elements,
     * particles, model groups and attributes are never recorded, so they are walked again each
     * time they are reached.
     */
    private Vector<Object> visited = new Vector<> ();

    /**
     * Set strategy.
     * @param strategy the strategy to set.
     */
    public void setStrategy(IEcoreStrategy strategy) {
        this._strategy = strategy;
    }

    /**
     * Runs three passes: type and group definitions in document order, then global element
     * declarations, then global attributes not flagged by EmfUtils.isSystemAttribute. A schema
     * already in the visited list gets no hooks at all.
     */
    public void visiteXSDSchema(XSDSchema schema){
        if (!this.visited.contains(schema)){
            this.visited.add(schema);
            this._strategy.befor_visitXSDSchema(schema);

            // For each type and group def'n do...
            for(XSDSchemaContent content : schema.getContents())   {
                // Contents of any other kind, including the declarations handled by the later
                // loops, match no branch here and are skipped.
                if (content instanceof XSDComplexTypeDefinition){
                    this.visitXSDComplexTypeDefinition((XSDComplexTypeDefinition) content, schema);
                }
                else if (content instanceof XSDSimpleTypeDefinition){
                    this.visitXSDSimpleTypeDefinition((XSDSimpleTypeDefinition) content, schema);
                }
                else if (content instanceof XSDAttributeGroupDefinition){
                    this.visitXSDAttributeGroupDefinition((XSDAttributeGroupDefinition)content, schema);
                }else if (content instanceof XSDModelGroupDefinition){
                    this.visitXSDModelGroupDefinition((XSDModelGroupDefinition)content, schema);    
                }
            }

            // For each element def'n do...
            for(XSDElementDeclaration element : schema.getElementDeclarations())  {
                this.visitXSDElementDeclaration(element, schema);
            }
            
            // For each attribute def'n do...
            for(XSDAttributeDeclaration attribute : schema.getAttributeDeclarations())  {
                if (!  EmfUtils.isSystemAttribute(attribute)){
                    this.visiteAttribute(attribute, schema);
                }
            }
            this._strategy.after_visitXSDSchema(schema);
        }
    }
    
    /**
     * An element that EmfUtils.isHeritedElement reports for this owner gets no hooks. Otherwise
     * only an anonymous type is walked, with the element's owner rather than the element itself.
     * When the element refers to a named type, neither branch runs.
     */
    public void visitXSDElementDeclaration(XSDElementDeclaration element, XSDConcreteComponent emf_owner) {
        if(! EmfUtils.isHeritedElement(element, emf_owner)){
            this._strategy.befor_visitXSDElementDeclaration(element, emf_owner);

            XSDTypeDefinition type = element.getAnonymousTypeDefinition();
            if (type instanceof XSDComplexTypeDefinition){
                this.visitAnonymousComplexTypeDefinition((XSDComplexTypeDefinition) type, emf_owner);
            }else if (type instanceof XSDSimpleTypeDefinition){
                this.visitAnonymousSimpleTypeDefinition((XSDSimpleTypeDefinition) type, emf_owner);
            }
            this._strategy.after_visitXSDElementDeclaration(element, emf_owner);
        }
    }

    /**
     * Named complex types are reached only from the schema contents. The content particle is
     * walked with the type itself as owner, so nested elements report this type. Attribute uses
     * and attribute group references follow in order, and non-particle content gets no walk.
     */
    public void visitXSDComplexTypeDefinition(XSDComplexTypeDefinition complex_type, XSDConcreteComponent emf_owner){
        if (!this.visited.contains(complex_type)){
            this.visited.add(complex_type);

            this._strategy.befor_visitXSDComplexTypeDefinition(complex_type, emf_owner);

            XSDComplexTypeContent content = complex_type.getContent();
            if (content instanceof XSDParticle){
                this.visitXSDParticle((XSDParticle) content, complex_type);
            }


            for(XSDAttributeGroupContent a_content : complex_type.getAttributeContents()) {
                if ( a_content instanceof XSDAttributeUse) {
                    XSDAttributeDeclaration attribute = ((XSDAttributeUse) a_content).getAttributeDeclaration();
                    if (attribute != null &&  ! EmfUtils.isSystemAttribute(attribute)){
                        this.visiteAttribute(attribute, complex_type);
                    }
                }
                else if (a_content instanceof XSDAttributeGroupDefinition){
                    this.visitXSDAttributeGroupDefinition((XSDAttributeGroupDefinition) a_content, complex_type);
                }
            }

            this._strategy.after_visitXSDComplexTypeDefinition(complex_type, emf_owner);
        }
    }

    /**
     * The owner passes unchanged to the element, group reference or model group inside the
     * particle. Any other content, such as a wildcard, gets only the particle hooks.
     */
    public void visitXSDParticle(XSDParticle particle, XSDConcreteComponent emf_owner){
        this._strategy.befor_visitXSDParticle(particle, emf_owner);

        XSDParticleContent contentparticle = particle.getContent();
        if( contentparticle instanceof XSDElementDeclaration) {
            this.visitXSDElementDeclaration((XSDElementDeclaration) contentparticle, emf_owner);
        } else if( contentparticle instanceof XSDModelGroupDefinition) {
            this.visitXSDModelGroupDefinition((XSDModelGroupDefinition)contentparticle, emf_owner);
        } else if (contentparticle instanceof XSDModelGroup) {
            this.visitXSDModelGroup((XSDModelGroup) contentparticle, emf_owner);
        }

        this._strategy.after_visitXSDParticle(particle, emf_owner);
    }

    /**
     * For an attribute inside an attribute group, the group's container replaces the group as
     * owner for the inheritance check and the anonymous simple type. The hooks still receive the
     * group as passed. For example, an attribute of a group defined at the top of schema S is
     * checked against S.
     */
    public void visiteAttribute(XSDAttributeDeclaration attribute, XSDConcreteComponent emf_owner){
        XSDConcreteComponent theOwner = emf_owner;
        if (theOwner instanceof XSDAttributeGroupDefinition){
            theOwner = theOwner.getContainer();
        }

        if (attribute != null &&  ! EmfUtils.isSystemAttribute(attribute) 
                && !EmfUtils.isHeritedAttribute(attribute, theOwner)){

            this._strategy.befor_visitAttribute(attribute, emf_owner);

            XSDTypeDefinition type = attribute.getAnonymousTypeDefinition();
            if (type instanceof XSDSimpleTypeDefinition){
                this.visitAnonymousSimpleTypeDefinition((XSDSimpleTypeDefinition) type, theOwner);
            }
            this._strategy.after_visitAttribute(attribute, emf_owner);
        }
    }

    /**
     * The before hook gets the group as passed, which may be a reference. The group is then
     * resolved, and the after hook and each attribute get the resolved definition. A reference and
     * its definition are separate visited entries, so the definition's attributes can be walked
     * once through each.
     */
    private void visitXSDAttributeGroupDefinition(XSDAttributeGroupDefinition group, XSDConcreteComponent emf_owner) {
        if (!this.visited.contains(group)){
            this.visited.add(group);

            this._strategy.befor_visitXSDAttributeGroupDefinition(group, emf_owner);

            group = group.getResolvedAttributeGroupDefinition();
            for(XSDAttributeUse attribute_use : group.getAttributeUses()) {
                XSDAttributeDeclaration attribute = attribute_use.getAttributeDeclaration();
                if (attribute != null &&  ! EmfUtils.isSystemAttribute(attribute)){    
                    this.visiteAttribute(attribute, group);
                }
            }
            this._strategy.after_visitXSDAttributeGroupDefinition(group, emf_owner);
        }

    }


    /**
     * The before hook gets the definition as passed, and the after hook gets the resolved one. The
     * model group is walked with the caller's owner, not the definition. A resolved definition
     * with a null model group gets only its hooks.
     */
    private void visitXSDModelGroupDefinition(XSDModelGroupDefinition definition, XSDConcreteComponent emf_owner) {
        if (!this.visited.contains(definition)){
            this.visited.add(definition);

            this._strategy.befor_visitXSDModelGroupDefinition(definition, emf_owner);

            definition = definition.getResolvedModelGroupDefinition();
            if (definition.getModelGroup() != null ){
                visitXSDModelGroup(definition.getModelGroup(), emf_owner);
            }

            this._strategy.after_visitXSDModelGroupDefinition(definition, emf_owner);
        }
    }


    /**
     * Each particle is visited in order with the same owner, and none is recorded as visited.
     */
    private void visitXSDModelGroup(XSDModelGroup group, XSDConcreteComponent emf_owner) {
        this._strategy.befor_visitXSDModelGroup(group, emf_owner);

        for (XSDParticle particle : group.getParticles()) {
            this.visitXSDParticle(particle, emf_owner);
        }
        this._strategy.after_visitXSDModelGroup(group, emf_owner);
    }


    /**
     * Follows visitXSDComplexTypeDefinition but calls the anonymous hooks. The particle and
     * attributes get the anonymous type as owner, while the hooks receive the declaring element's
     * owner.
     */
    private void visitAnonymousComplexTypeDefinition(XSDComplexTypeDefinition definition,  XSDConcreteComponent emf_owner) {
        if (!this.visited.contains(definition)){
            this.visited.add(definition);
            this._strategy.befor_visitAnonymousComplextypeDefinition(definition, emf_owner);
            XSDComplexTypeContent content = definition.getContent();
            if (content instanceof XSDParticle){
                this.visitXSDParticle((XSDParticle) content, definition);
            }


            for(XSDAttributeGroupContent a_content : definition.getAttributeContents()) {
                if ( a_content instanceof XSDAttributeUse) {
                    XSDAttributeDeclaration attribute = ((XSDAttributeUse) a_content).getAttributeDeclaration();
                    if (attribute != null &&  ! EmfUtils.isSystemAttribute(attribute)){    
                        this.visiteAttribute(attribute, definition);
                    }
                }
                else if (a_content instanceof XSDAttributeGroupDefinition){
                    this.visitXSDAttributeGroupDefinition((XSDAttributeGroupDefinition) a_content, definition);
                }
            }
            this._strategy.after_visitnonymousComplextypeDefinition(definition, emf_owner);
        }
    }


    /**
     * A simple type has no children to walk here, so its before and after hooks fire back to back,
     * once per type.
     */
    private void visitXSDSimpleTypeDefinition(XSDSimpleTypeDefinition simple_type, XSDConcreteComponent emf_owner) {
        if (!this.visited.contains(simple_type)){
            this.visited.add(simple_type);
            this._strategy.befor_visitXSDSimpleTypeDefinition(simple_type, emf_owner);
            this._strategy.after_visitXSDSimpleTypeDefinition(simple_type, emf_owner);
        }
    }

    /**
     * Does the same for anonymous simple types found in element or attribute declarations.
     */
    private void visitAnonymousSimpleTypeDefinition(XSDSimpleTypeDefinition simple_type,  XSDConcreteComponent emf_owner) {
        if (!this.visited.contains(simple_type)){
            this.visited.add(simple_type);
            this._strategy.befor_visitAnonymousSimpleTypeDefinition(simple_type, emf_owner);
            this._strategy.after_visitAnonymousSimpleTypeDefinition(simple_type, emf_owner);     
        }
    }
}
