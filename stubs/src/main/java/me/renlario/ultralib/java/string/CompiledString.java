// Stand-in for UltraLib: a compiled String Java expression.
package me.renlario.ultralib.java.string;

import me.renlario.ultralib.java.CompiledObject;
import me.renlario.ultralib.java.ObjectManager;
import me.renlario.ultralib.java.PlaceholderParser;
import me.renlario.ultralib.java.StringCompiler;

public class CompiledString extends CompiledObject {

    public CompiledString(String parameters, ObjectManager manager, StringCompiler compiler, Class<? extends PlaceholderParser> parserClass) {
        super(parameters, manager, compiler, parserClass);
    }

    public String toString(Object... args) {
        return (String) invoke(args);
    }
}
