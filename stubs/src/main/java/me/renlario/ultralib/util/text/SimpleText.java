// Stand-in for UltraLib: a text whose placeholders, as the pattern matches them, are filled by
// position: the n-th name in the pattern's group takes the n-th argument.
package me.renlario.ultralib.util.text;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;

public class SimpleText {

    private final String text;
    private final Pattern pattern;
    private final List<String> names;

    public SimpleText(String text, Pattern pattern) {
        this.text = text;
        this.pattern = pattern;
        String source = pattern.pattern();
        names = Arrays.asList(source.substring(source.indexOf('(') + 1, source.indexOf(')')).split("\\|"));
    }

    /**
     * A CommandSender gives its name, anything else its text; a placeholder without an argument
     * stays as written.
     */
    public String toString(Object... args) {
        return pattern.matcher(text).replaceAll(match -> {
            int index = names.indexOf(match.group(1));
            if (index >= args.length)
                return Matcher.quoteReplacement(match.group());
            return Matcher.quoteReplacement(args[index] instanceof CommandSender sender ? sender.getName() : String.valueOf(args[index]));
        });
    }
}
