/*
 * Static checks that decide whether an attribute or element met under an owner component is
 * skipped: attributes in the XML Schema instance namespace, and elements or attributes that a
 * complex type's base already declares. The element check climbs the whole chain of complex base
 * types and searches each base's content particle recursively through model groups and group
 * references. The attribute check looks only at the immediate base's attribute uses. Both compare
 * resolved declarations by name and target namespace, so a ref and a local declaration with the
 * same name and namespace count as equal. No state is kept.
 */
package org.ralvodex.xsddesigner.utils;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConcreteComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;

/**
 * Rules the visitor uses to leave out components that the strategy must not see.
 */
public final class EmfUtils {

    /**
     * Holds only static checks, so it is never instantiated.
     */
    private EmfUtils() {
    }

    /**
     * True for the attributes of the XML Schema instance namespace (xsi:type, xsi:nil, ...), which
     * the XSD model puts into every schema's attribute declarations by itself.
     */
    public static boolean isSystemAttribute(XSDAttributeDeclaration attribute) {
        // The check runs on the resolved declaration, so a ref such as xsi:nil is judged by the
        // namespace of the attribute it points to.
        return XSDConstants.SCHEMA_INSTANCE_URI_2001.equals(
                attribute.getResolvedAttributeDeclaration().getTargetNamespace());
    }

    /**
     * True when emf_owner is a complex type one of whose base complex types already declares an
     * element of the same name and namespace in its content: a restriction restates them.
     */
    public static boolean isHeritedElement(XSDElementDeclaration element, XSDConcreteComponent emf_owner) {
        // Only complex types have base types to inherit from, so a schema, group or simple type
        // owner always gives false.
        if (!(emf_owner instanceof XSDComplexTypeDefinition)) {
            return false;
        }
        // Resolving first makes a ref compare with its target's name and namespace rather than
        // with the ref component.
        XSDElementDeclaration resolved = element.getResolvedElementDeclaration();
        XSDComplexTypeDefinition type = (XSDComplexTypeDefinition) emf_owner;
        // The ur-type anyType is its own base.
        while (type.getBaseTypeDefinition() instanceof XSDComplexTypeDefinition && type.getBaseTypeDefinition() != type) {
            type = (XSDComplexTypeDefinition) type.getBaseTypeDefinition();
            // Every ancestor is searched, not just the direct base, so an element found only in a
            // grandparent's content still counts; empty or simple content is passed over.
            if (type.getContent() instanceof XSDParticle
                    && declares(((XSDParticle) type.getContent()).getContent(), resolved)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive search of one particle's content: an element matches by name and namespace, a
     * group reference is swapped for its model group, and a model group recurses into each of its
     * particles.
     */
    private static boolean declares(XSDParticleContent content, XSDElementDeclaration element) {
        if (content instanceof XSDElementDeclaration) {
            return ((XSDElementDeclaration) content).getResolvedElementDeclaration()
                    .hasNameAndTargetNamespace(element.getName(), element.getTargetNamespace());
        }
        if (content instanceof XSDModelGroupDefinition) {
            // The reassigned content then falls through to the model group branch below, so a
            // group ref's particles are searched like an inline group's.
            content = ((XSDModelGroupDefinition) content).getResolvedModelGroupDefinition().getModelGroup();
        }
        if (content instanceof XSDModelGroup) {
            for (XSDParticle particle : ((XSDModelGroup) content).getParticles()) {
                if (declares(particle.getContent(), element)) {
                    return true;
                }
            }
        }
        // Reached for wildcards such as xs:any, for content that does not match, and for null
        // content.
        return false;
    }

    /**
     * True when emf_owner is a complex type whose base complex type already has an attribute of
     * the same name and namespace among its attribute uses.
     */
    public static boolean isHeritedAttribute(XSDAttributeDeclaration attribute, XSDConcreteComponent emf_owner) {
        if (!(emf_owner instanceof XSDComplexTypeDefinition)) {
            return false;
        }
        XSDAttributeDeclaration resolved = attribute.getResolvedAttributeDeclaration();
        XSDTypeDefinition base = ((XSDComplexTypeDefinition) emf_owner).getBaseTypeDefinition();
        // Unlike elements, only the direct base is checked; the inequality test leaves out the
        // ur-type, which is its own base.
        if (base instanceof XSDComplexTypeDefinition && base != emf_owner) {
            for (XSDAttributeUse use : ((XSDComplexTypeDefinition) base).getAttributeUses()) {
                // Goes through each use's resolved declaration so that attribute refs and
                // attributes taken in from attribute groups match by their real name and
                // namespace.
                if (use.getAttributeDeclaration().getResolvedAttributeDeclaration()
                        .hasNameAndTargetNamespace(resolved.getName(), resolved.getTargetNamespace())) {
                    return true;
                }
            }
        }
        return false;
    }
}
