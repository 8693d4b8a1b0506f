/*
 * Loads an XSD file into the XSD model and walks it with EcoreVisitor, using a strategy built as a
 * dynamic proxy that turns every callback into one text line. befor_ callbacks print and then
 * deepen the indent, every other callback first lowers it, so each closing line lines up with its
 * befor_ line. The depth counter belongs to one proxy and is shared by all its calls. main prints
 * only the befor_ lines, and the test class reuses load and outline.
 */
package org.ralvodex.xsddesigner.example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDNamedComponent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.ralvodex.xsddesigner.strategy.ecore.EcoreVisitor;
import org.ralvodex.xsddesigner.strategy.ecore.IEcoreStrategy;

/**
 * Prints the outline of an XSD file: one line per befor_ callback, indented by nesting depth.
 */
public class PrintOutline {

    /**
     * Loads a schema with the XSD model's own resource loading; uri resolves its imports.
     */
    public static XSDSchema load(URI uri, InputStream in) throws IOException {
        ResourceSetImpl set = new ResourceSetImpl();
        // Registering under the default extension makes every URI, whatever its ending, get an XSD
        // resource, which the cast on the next line relies on.
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XSDResourceFactoryImpl());
        XSDResourceImpl resource = (XSDResourceImpl) set.createResource(uri);
        resource.load(in, null);
        return resource.getSchema();
    }

    /**
     * A strategy that hands each callback to out as "callback component in owner", indented by depth.
     */
    public static IEcoreStrategy outline(Consumer<String> out) {
        // A one-element array so the lambda can change the depth while capturing an effectively
        // final local.
        int[] depth = {0};
        return (IEcoreStrategy) Proxy.newProxyInstance(IEcoreStrategy.class.getClassLoader(),
                new Class<?>[] {IEcoreStrategy.class}, (proxy, method, args) -> {
                    // The first argument is the component and an optional second one the owner,
                    // giving lines such as "befor_visitAttribute qty in line_._type".
                    String line = method.getName() + " " + name(args[0]) + (args.length > 1 ? " in " + name(args[1]) : "");
                    boolean befor = method.getName().startsWith("befor_");
                    // Lowering the depth before printing puts a closing callback at its befor_
                    // line's indent: a befor_ at depth 0 prints unindented and raises the depth to
                    // 1, and the matching after_ drops it back to 0 and prints unindented too.
                    if (!befor) {
                        depth[0]--;
                    }
                    out.accept("  ".repeat(depth[0]) + line);
                    if (befor) {
                        depth[0]++;
                    }
                    return null;
                });
    }

    /**
     * A named component's qualified name (a ref's target's), an anonymous type's made-up name, or else the kind of component.
     */
    private static String name(Object component) {
        // A missing QName, as for an anonymous type, falls back to the alias name, e.g.
        // line_._type; unnamed components such as particles print their EClass name, e.g.
        // XSDParticle.
        return component instanceof XSDNamedComponent
                ? Objects.requireNonNullElse(((XSDNamedComponent) component).getQName(), ((XSDNamedComponent) component).getAliasName())
                : ((EObject) component).eClass().getName();
    }

    /**
     * args[0] is a file path, used both as the resource URI and as the stream to read.
     */
    public static void main(String[] args) throws IOException {
        EcoreVisitor visitor = new EcoreVisitor();
        visitor.setStrategy(outline(line -> {
            // Lines are trimmed because indentation would hide the befor_ prefix.
            if (line.trim().startsWith("befor_")) {
                System.out.println(line);
            }
        }));
        visitor.visiteXSDSchema(load(URI.createFileURI(args[0]), new FileInputStream(args[0])));
    }
}
