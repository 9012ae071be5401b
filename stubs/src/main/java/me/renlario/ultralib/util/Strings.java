// Stand-in for UltraLib: string helpers.
package me.renlario.ultralib.util;

public final class Strings {

    private Strings() {
    }

    /**
     * True when the text is letters, digits and '_' only.
     */
    public static boolean allowCharacters(String string) {
        return string.matches("[A-Za-z0-9_]+");
    }

    /**
     * Drops start characters in front and end characters at the end.
     */
    public static String substring(String string, int start, int end) {
        return string.substring(start, string.length() - end);
    }

    public static String removeLastCharacters(String string, int amount) {
        return string.substring(0, string.length() - amount);
    }

    public static String removeSpaces(String string) {
        return string.replace(" ", "");
    }
}
