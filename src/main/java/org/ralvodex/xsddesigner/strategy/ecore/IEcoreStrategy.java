/*
 * Defines the callbacks EcoreVisitor makes: each befor_ method fires when a component is entered,
 * and its after_ partner fires when that component's walk ends. Hooks for nested components arrive
 * in between. Every pair except the schema pair also receives the owner chosen by the visitor,
 * which can differ from the component's XSD container.
 */
package org.ralvodex.xsddesigner.strategy.ecore;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeGroupDefinition;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;

/**
 * Ecore visiting strategy.
 */

public interface IEcoreStrategy {
    /**
     * Brackets the whole walk of one schema and carries no owner.
     */
    void befor_visitXSDSchema(XSDSchema schema);
    void after_visitXSDSchema(XSDSchema schema);
    /**
     * Named complex types arrive only from the schema contents, so emf_owner here is always the
     * schema.
     */
    void befor_visitXSDComplexTypeDefinition(XSDComplexTypeDefinition complex_type, XSDConcreteComponent emf_owner);
    /**
     * emf_owner is the schema for global elements and those in top-level model group definitions;
     * otherwise it is the enclosing complex type.
     */
    void befor_visitXSDElementDeclaration(XSDElementDeclaration element, XSDConcreteComponent emf_owner);
    void befor_visitXSDModelGroup(XSDModelGroup modelGroup, XSDConcreteComponent emf_owner);
    
    void after_visitXSDComplexTypeDefinition(XSDComplexTypeDefinition complex_type, XSDConcreteComponent emf_owner);
    void after_visitXSDElementDeclaration(XSDElementDeclaration element, XSDConcreteComponent emf_owner);
    void after_visitXSDModelGroup(XSDModelGroup modelGroup, XSDConcreteComponent emf_owner);
    
    void befor_visitXSDParticle(XSDParticle particle, XSDConcreteComponent emf_owner);
    void after_visitXSDParticle(XSDParticle particle, XSDConcreteComponent emf_owner);
    
    void befor_visitXSDModelGroupDefinition(XSDModelGroupDefinition modelGroupDefinition, XSDConcreteComponent emf_owner);
    void after_visitXSDModelGroupDefinition(XSDModelGroupDefinition modelGroupDefinition, XSDConcreteComponent emf_owner);
    
    /**
     * emf_owner is the declaring element's owner, not the element itself.
     */
    void befor_visitAnonymousComplextypeDefinition(XSDComplexTypeDefinition complex_type, XSDConcreteComponent emf_owner);
    void after_visitnonymousComplextypeDefinition(XSDComplexTypeDefinition complex_type, XSDConcreteComponent emf_owner);
    
    void befor_visitXSDSimpleTypeDefinition(XSDSimpleTypeDefinition simpleType, XSDConcreteComponent emf_owner);
    void after_visitXSDSimpleTypeDefinition(XSDSimpleTypeDefinition simpleType, XSDConcreteComponent emf_owner);
    void befor_visitAnonymousSimpleTypeDefinition(XSDSimpleTypeDefinition simpleType, XSDConcreteComponent emf_owner);
    void after_visitAnonymousSimpleTypeDefinition(XSDSimpleTypeDefinition simpleType, XSDConcreteComponent emf_owner);
    
    /**
     * For attributes listed in an attribute group, emf_owner is the group, not its container.
     */
    void befor_visitAttribute(XSDAttributeDeclaration attribute, XSDConcreteComponent emf_owner);
    void after_visitAttribute(XSDAttributeDeclaration attribute, XSDConcreteComponent emf_owner);
    
    /**
     * The before hook can receive a group reference, while the after hook receives the resolved
     * definition.
     */
    void befor_visitXSDAttributeGroupDefinition(XSDAttributeGroupDefinition attributeGroup, XSDConcreteComponent emf_owner);
    void after_visitXSDAttributeGroupDefinition(XSDAttributeGroupDefinition attributeGroup, XSDConcreteComponent emf_owner);
}
