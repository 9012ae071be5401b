// Stand-in for UltraLib: a text split into literal pieces, PlaceholderAPI placeholders and plug-in
// placeholders, which the subclass turns into pieces of its own.
package me.renlario.ultralib.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class Text {

    private final String string;
    private final List<TextObject> textObjects = new ArrayList<>();
    private boolean placeholderAPIEnabled;
    private Pattern pluginPlaceholdersPattern;

    public Text(String string) {
        this.string = string;
    }

    public Text setPlaceholderAPIEnabled(boolean placeholderAPIEnabled) {
        this.placeholderAPIEnabled = placeholderAPIEnabled;
        return this;
    }

    public Text setPluginPlaceholdersPattern(Pattern pluginPlaceholdersPattern) {
        this.pluginPlaceholdersPattern = pluginPlaceholdersPattern;
        return this;
    }

    /**
     * Called with each plug-in placeholder as it is matched, in order.
     */
    public abstract void onPluginPlaceholderFind(String match);

    protected void addTextObject(int type) {
        addTextObject(type, null);
    }

    protected void addTextObject(int type, Object object) {
        textObjects.add(new TextObject(type, object));
    }

    public void build() {
        String regex = "(?<placeholder>" + (placeholderAPIEnabled ? PlaceholderAPI.PLACEHOLDER_PATTERN.pattern() : "(?!)") + ")";
        if (pluginPlaceholdersPattern != null)
            regex += "|(?:" + pluginPlaceholdersPattern.pattern() + ")";
        Matcher matcher = Pattern.compile(regex).matcher(string);
        int end = 0;
        while (matcher.find()) {
            if (matcher.start() > end)
                addTextObject(0, string.substring(end, matcher.start()));
            if (matcher.group("placeholder") != null)
                addTextObject(1, new Placeholder(matcher.group()));
            else
                onPluginPlaceholderFind(matcher.group());
            end = matcher.end();
        }
        if (end < string.length())
            addTextObject(0, string.substring(end));
    }

    public boolean hasPlaceholders() {
        return textObjects.stream().anyMatch(textObject -> textObject.getType() != 0);
    }

    public List<TextObject> getTextObjects() {
        return textObjects;
    }

    public String getString() {
        return string;
    }
}
