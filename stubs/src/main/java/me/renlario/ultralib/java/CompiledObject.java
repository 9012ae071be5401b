// Stand-in for UltraLib: a Java expression over parameters, compiled into a method by its
// ObjectManager's register.
package me.renlario.ultralib.java;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.renlario.ultralib.util.text.Placeholder;
import me.renlario.ultralib.util.text.Text;
import me.renlario.ultralib.util.text.TextObject;

public abstract class CompiledObject {

    private static final String PARSER = "placeholderParser";

    private final String parameters;
    private final StringBuilder code = new StringBuilder();
    private final Class<? extends PlaceholderParser> parserClass;
    private final List<Placeholder> placeholders = new ArrayList<>();
    private final boolean hasPlaceholders;
    private Method method;

    /**
     * With placeholders, the parser is the method's last parameter.
     */
    protected CompiledObject(String parameters, ObjectManager manager, StringCompiler compiler, Class<? extends PlaceholderParser> parserClass) {
        Text text = compiler.build();
        for (TextObject textObject : text.getTextObjects())
            switch (textObject.getType()) {
                case 0 -> code.append(textObject.getObject());
                case 1 -> {
                    placeholders.add((Placeholder) textObject.getObject());
                    code.append(PARSER).append(".parseNextPlaceholder()");
                }
                default -> code.append(PARSER).append(".parseNext").append(textObject.getObject()).append(')');
            }
        hasPlaceholders = text.hasPlaceholders();
        this.parameters = hasPlaceholders ? parameters + ',' + parserClass.getCanonicalName() + ' ' + PARSER : parameters;
        this.parserClass = parserClass;
        manager.add(this);
    }

    String getParameters() {
        return parameters;
    }

    String getCode() {
        return code.toString();
    }

    Class<? extends PlaceholderParser> getParserClass() {
        return parserClass;
    }

    void bind(Method method) {
        this.method = method;
    }

    public boolean hasPlaceholders() {
        return hasPlaceholders;
    }

    /**
     * Points the parser at this object's PlaceholderAPI placeholders.
     */
    public PlaceholderParser iterate(PlaceholderParser parser) {
        parser.setPlaceholders(placeholders.iterator());
        return parser;
    }

    /**
     * Calls the compiled method; a parser, which comes last, is pointed at this object first.
     */
    protected Object invoke(Object[] args) {
        if (hasPlaceholders)
            iterate((PlaceholderParser) args[args.length - 1]);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
