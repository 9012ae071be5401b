// Stand-in for UltraLib: compiles its objects with janino, each into a method of one class.
package me.renlario.ultralib.java;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.SimpleCompiler;

public abstract class ObjectManager {

    private final String returnType;
    private final List<Class<?>> imports = new ArrayList<>();
    private final List<CompiledObject> objects = new ArrayList<>();

    protected ObjectManager(String returnType) {
        this.returnType = returnType;
    }

    public ObjectManager importClasses(Class<?>... classes) {
        imports.addAll(Arrays.asList(classes));
        return this;
    }

    void add(CompiledObject object) {
        objects.add(object);
    }

    /**
     * Compiles every object made since the last register into the class packageName.className,
     * with the class loader of the objects' parser class, and binds each object to its method.
     */
    public void register(String packageName, String className) {
        if (objects.isEmpty())
            return;
        StringBuilder source = new StringBuilder("package ").append(packageName).append(";\n");
        for (Class<?> type : imports)
            source.append("import ").append(type.getCanonicalName()).append(";\n");
        source.append("public class ").append(className).append(" {\n");
        for (int i = 0; i < objects.size(); i++)
            source.append("public static ").append(returnType).append(" m").append(i).append('(').append(objects.get(i).getParameters())
                    .append(") {\nreturn (").append(objects.get(i).getCode()).append(");\n}\n");
        SimpleCompiler compiler = new SimpleCompiler();
        compiler.setParentClassLoader(objects.get(0).getParserClass().getClassLoader());
        try {
            compiler.cook(source.append('}').toString());
            for (Method method : compiler.getClassLoader().loadClass(packageName + '.' + className).getDeclaredMethods())
                objects.get(Integer.parseInt(method.getName().substring(1))).bind(method);
        } catch (CompileException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            objects.clear();
        }
    }
}
