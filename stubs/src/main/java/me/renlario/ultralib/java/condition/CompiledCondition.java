// Stand-in for UltraLib: a compiled boolean Java expression.
package me.renlario.ultralib.java.condition;

import me.renlario.ultralib.java.CompiledObject;
import me.renlario.ultralib.java.ObjectManager;
import me.renlario.ultralib.java.PlaceholderParser;
import me.renlario.ultralib.java.StringCompiler;

public class CompiledCondition extends CompiledObject {

    public CompiledCondition(String parameters, ObjectManager manager, StringCompiler compiler, Class<? extends PlaceholderParser> parserClass) {
        super(parameters, manager, compiler, parserClass);
    }

    public boolean toBoolean(Object... args) {
        return (Boolean) invoke(args);
    }
}
