// Stand-in for UltraLib: Java source whose placeholders become calls on the placeholder parser.
package me.renlario.ultralib.java;

import java.util.regex.Pattern;

import me.renlario.ultralib.util.text.Text;

public abstract class StringCompiler {

    private final Text text;

    public StringCompiler(String source) {
        text = new Text(source) {
            public void onPluginPlaceholderFind(String match) {
                addTextObject(2, StringCompiler.this.onPluginPlaceholderFind(match));
            }
        };
    }

    /**
     * Gives, for a matched plug-in placeholder, the parser method's name after "parseNext" and its
     * opening bracket, e.g. "ListPlaceholder(".
     */
    public abstract String onPluginPlaceholderFind(String match);

    public StringCompiler setPlaceholderAPIEnabled(boolean placeholderAPIEnabled) {
        text.setPlaceholderAPIEnabled(placeholderAPIEnabled);
        return this;
    }

    public StringCompiler setPluginPlaceholdersPattern(Pattern pluginPlaceholdersPattern) {
        text.setPluginPlaceholdersPattern(pluginPlaceholdersPattern);
        return this;
    }

    /**
     * The source split into literal code (type 0), PlaceholderAPI placeholders (type 1) and the
     * parser calls of plug-in placeholders (type 2).
     */
    Text build() {
        text.build();
        return text;
    }
}
