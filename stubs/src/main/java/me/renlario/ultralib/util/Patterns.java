// Stand-in for UltraLib: the patterns of the plug-in placeholders and of a closing condition block.
package me.renlario.ultralib.util;

import java.util.regex.Pattern;

public final class Patterns {

    public static final Pattern SENDER_PATTERN = Pattern.compile("\\{(sender)}");
    public static final Pattern SENDER_PLAYER_PATTERN = Pattern.compile("\\{(sender|player)}");
    public static final Pattern SENDER_TARGET_PATTERN = Pattern.compile("\\{(sender|target)}");
    public static final Pattern CONDITION_PATTERN = Pattern.compile("\\[(condition|requirement):.*]$");

    private Patterns() {
    }
}
