/*
 * Tests EcoreVisitor by recording every strategy callback through PrintOutline's proxy and
 * comparing the indented befor_ lines with an expected outline. Each schema is an inline fragment
 * inside a fixed root with target namespace urn:t under prefix t, so global components print as
 * t:name and local ones by plain name. The tests cover a walk of a whole schema, a walk of one
 * complex type that leaves out restated content, and the leaving out of xsi attributes and
 * simple-content base types.
 */
package org.ralvodex.xsddesigner.strategy.ecore;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xsd.XSDSchema;
import org.junit.Before;
import org.junit.Test;
import org.ralvodex.xsddesigner.example.PrintOutline;

public class EcoreVisitorTest {

    /**
     * Collects every callback line, befor_ and after_, across all visits made in one test.
     */
    private final List<String> calls = new ArrayList<>();

    private final EcoreVisitor visitor = new EcoreVisitor();

    @Before
    public void setUp() {
        // A fresh proxy per test, so its indent depth starts at zero.
        visitor.setStrategy(PrintOutline.outline(calls::add));
    }

    private static XSDSchema schema(String contents) throws IOException {
        // The xsi prefix is declared so fragments can write ref="xsi:nil".
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:t='urn:t' targetNamespace='urn:t'>"
                + contents + "</xs:schema>";
        // The URI only names the resource; the fragments import nothing.
        return PrintOutline.load(URI.createURI("test.xsd"), new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)));
    }

    /** The befor_ calls, indented by nesting, which the after_ calls undo. */
    private String befors() {
        // The trailing newline makes the result equal the expected text blocks, which end in one.
        return calls.stream().filter(call -> call.trim().startsWith("befor_")).collect(Collectors.joining("\n", "", "\n"));
    }

    @Test
    public void walksAWholeSchemaOnce() throws IOException {
        XSDSchema schema = schema("""
                <xs:attribute name="lang" type="xs:string"/>
                <xs:element name="order" type="t:Order"/><xs:element name="note" type="xs:string"/>
                <xs:complexType name="Order"><xs:sequence>
                  <xs:element name="line"><xs:complexType><xs:attribute name="qty" type="xs:int"/></xs:complexType></xs:element>
                  <xs:element ref="t:note"/><xs:group ref="t:pair"/>
                </xs:sequence><xs:attributeGroup ref="t:common"/></xs:complexType>
                <xs:simpleType name="Code"><xs:restriction base="xs:string"/></xs:simpleType>
                <xs:attributeGroup name="common"><xs:attribute name="version" type="xs:string"/></xs:attributeGroup>
                <xs:group name="pair"><xs:sequence><xs:element name="a" type="xs:string"/></xs:sequence></xs:group>
                """);
        // Groups and attribute groups referenced from Order are walked in place with Order as
        // owner and again as global definitions; the ref t:note is visited without entering its
        // declaration.
        visitor.visiteXSDSchema(schema);
        // The expected order of globals is types, then attribute group and group definitions, then
        // elements, then attributes; content nested in the anonymous type of line has that type as
        // owner.
        assertEquals("""
                befor_visitXSDSchema XSDSchema
                  befor_visitXSDComplexTypeDefinition t:Order in XSDSchema
                    befor_visitXSDParticle XSDParticle in t:Order
                      befor_visitXSDModelGroup XSDModelGroup in t:Order
                        befor_visitXSDParticle XSDParticle in t:Order
                          befor_visitXSDElementDeclaration line in t:Order
                            befor_visitAnonymousComplextypeDefinition line_._type in t:Order
                              befor_visitAttribute qty in line_._type
                        befor_visitXSDParticle XSDParticle in t:Order
                          befor_visitXSDElementDeclaration t:note in t:Order
                        befor_visitXSDParticle XSDParticle in t:Order
                          befor_visitXSDModelGroupDefinition t:pair in t:Order
                            befor_visitXSDModelGroup XSDModelGroup in t:Order
                              befor_visitXSDParticle XSDParticle in t:Order
                                befor_visitXSDElementDeclaration a in t:Order
                    befor_visitXSDAttributeGroupDefinition t:common in t:Order
                      befor_visitAttribute version in t:common
                  befor_visitXSDSimpleTypeDefinition t:Code in XSDSchema
                  befor_visitXSDAttributeGroupDefinition t:common in XSDSchema
                    befor_visitAttribute version in t:common
                  befor_visitXSDModelGroupDefinition t:pair in XSDSchema
                    befor_visitXSDModelGroup XSDModelGroup in XSDSchema
                      befor_visitXSDParticle XSDParticle in XSDSchema
                        befor_visitXSDElementDeclaration a in XSDSchema
                  befor_visitXSDElementDeclaration t:note in XSDSchema
                  befor_visitXSDElementDeclaration t:order in XSDSchema
                  befor_visitAttribute t:lang in XSDSchema
                """, befors());
        // 27 befor_ lines each with a matching closing call give 54 calls.
        assertEquals(27 * 2, calls.size());
        // The schema's closing call comes last, after all nested ones.
        assertEquals("after_visitXSDSchema XSDSchema", calls.get(calls.size() - 1));

        // The count staying at 54 shows that this visitor makes no callbacks when walking the same
        // schema a second time.
        visitor.visiteXSDSchema(schema);
        assertEquals(27 * 2, calls.size());
    }

    @Test
    public void walksOneComponentWithoutWhatItInherits() throws IOException {
        // Restr restricts Ext, which extends Base: id, the note in Base's group, more and lang are restated.
        XSDSchema schema = schema("""
                <xs:complexType name="Base"><xs:sequence>
                  <xs:element name="id" type="xs:string"/><xs:group ref="t:pair"/>
                  <xs:any minOccurs="0" processContents="lax"/>
                </xs:sequence><xs:attribute name="lang" type="xs:string"/><xs:anyAttribute processContents="lax"/></xs:complexType>
                <xs:complexType name="Ext"><xs:complexContent><xs:extension base="t:Base">
                  <xs:sequence><xs:element name="more" type="xs:int"/></xs:sequence>
                </xs:extension></xs:complexContent></xs:complexType>
                <xs:complexType name="Restr"><xs:complexContent><xs:restriction base="t:Ext"><xs:sequence>
                  <xs:element name="id" type="xs:string"/><xs:element ref="t:note"/>
                  <xs:element name="child"><xs:complexType/></xs:element><xs:element name="more" type="xs:int"/>
                </xs:sequence><xs:attribute name="lang" type="xs:string"/><xs:attribute name="code" type="xs:string"/>
                </xs:restriction></xs:complexContent></xs:complexType>
                <xs:group name="pair"><xs:sequence><xs:element ref="t:note"/></xs:sequence></xs:group>
                <xs:element name="note" type="xs:string"/>
                """);
        // A null attribute produces no callback at all.
        visitor.visiteAttribute(null, schema);
        assertEquals(List.of(), calls);

        // id, note and more keep their particle lines but lose their element lines: note matches
        // because Base's group pair holds a ref to note, which declares searches through the group
        // ref. lang is dropped because Ext's attribute uses include it; code and child are new,
        // and Base's wildcards never appear because only Restr's own content is walked.
        visitor.visitXSDComplexTypeDefinition(schema.resolveComplexTypeDefinition("urn:t", "Restr"), schema);
        assertEquals("""
                befor_visitXSDComplexTypeDefinition t:Restr in XSDSchema
                  befor_visitXSDParticle XSDParticle in t:Restr
                    befor_visitXSDModelGroup XSDModelGroup in t:Restr
                      befor_visitXSDParticle XSDParticle in t:Restr
                      befor_visitXSDParticle XSDParticle in t:Restr
                      befor_visitXSDParticle XSDParticle in t:Restr
                        befor_visitXSDElementDeclaration child in t:Restr
                          befor_visitAnonymousComplextypeDefinition child_._type in t:Restr
                      befor_visitXSDParticle XSDParticle in t:Restr
                  befor_visitAttribute code in t:Restr
                """, befors());
    }

    @Test
    public void leavesOutSystemAttributesAndSimpleContentBases() throws IOException {
        XSDSchema schema = schema("""
                <xs:complexType name="Text"><xs:simpleContent><xs:extension base="xs:string">
                  <xs:attribute name="lang" type="xs:string"/><xs:attribute ref="xsi:nil"/>
                </xs:extension></xs:simpleContent></xs:complexType>
                """);
        // xsi:nil is left out as a system attribute, and the simple base xs:string produces no
        // line of its own.
        visitor.visitXSDComplexTypeDefinition(schema.resolveComplexTypeDefinition("urn:t", "Text"), schema);
        assertEquals("""
                befor_visitXSDComplexTypeDefinition t:Text in XSDSchema
                  befor_visitAttribute lang in t:Text
                """, befors());
    }
}
