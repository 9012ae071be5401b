/*
 * Loads one YAML format file and registers a command that sends the player a multi-line message
 * built from its `format` lines. Each line may carry its own condition, and its text may contain
 * list and amount placeholders that expand to the visible online players (filtered, ordered and
 * named through a ListConfig) or to their count. One PlaceholderParser per command run carries the
 * sender, the player currently being tested and a map of already computed lists and amounts. Each
 * list or amount ID is therefore computed at most once per run, however many lines or conditions
 * use it.
 */
package me.renlario.ultralist.module;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.renlario.ultralib.UltraLib;
import me.renlario.ultralib.java.condition.CompiledCondition;
import me.renlario.ultralib.java.string.CompiledString;
import me.renlario.ultralib.util.ConfigurationScanner;
import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralib.util.Strings;
import me.renlario.ultralib.util.text.Placeholder;
import me.renlario.ultralib.util.text.SimpleText;
import me.renlario.ultralib.util.text.Text;
import me.renlario.ultralib.util.text.TextObject;
import me.renlario.ultralist.UltraList;
import me.renlario.ultralist.exceptions.FormatNotFoundException;
import me.renlario.ultralist.exceptions.OpenCommandNotFoundException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class FormatConfig{
    
    /**
     * Wraps a format-line condition together with the ListConfigs its list or amount placeholders
     * refer to, so the parser can resolve those placeholders in the order they appear.
     */
    static class Condition{
        
        /**
         * Filled while the condition compiles, one entry per recognised placeholder, in source
         * order; an ID that matches neither a list ID nor an amount ID adds nothing.
         */
        final List<ListConfig> LIST_CONFIGS = new ArrayList<>();
        private final CompiledCondition condition;
        
        Condition(String condition, Pattern pluginPlaceholdersPattern){
            // The anonymous ListCompiler reports every plugin placeholder it finds through
            // onPlaceholderDetect, which is how LIST_CONFIGS is filled before the constructor
            // returns.
            this.condition = new CompiledCondition("Player sender", UltraList.getConditionManager(), new ListCompiler(condition){
                
                // Records the list configs in placeholder order so the parser can consume them
                @Override
                public void onPlaceholderDetect(String pluginSource){
                    // A list ID is tried first and an amount ID second, so both kinds share the
                    // one ordered list.
                    String ID = Strings.substring(pluginSource, 1, 1);
                    ListConfig listConfig = UltraList.getListConfig(ID);
                    if(listConfig == null)
                    listConfig = UltraList.getListConfigByAmountID(ID);
                    if(listConfig != null)
                    LIST_CONFIGS.add(listConfig);
                }
            }.setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(pluginPlaceholdersPattern), PlaceholderParser.class);
        }
        
        /**
         * A fresh iterator is handed over on every evaluation, so the parser's
         * parseNextListPlaceholder and parseNextAmountPlaceholder calls start again at the first
         * recorded ListConfig each time.
         */
        Condition iterate(PlaceholderParser placeholderParser){
            condition.iterate(placeholderParser);
            placeholderParser.setListConfigIterator(LIST_CONFIGS.iterator());
            return this;
        }
        
        boolean hasPlaceholders(){
            return condition.hasPlaceholders();
        }
        
        boolean toBoolean(Object...contexts){
            return condition.toBoolean(contexts);
        }
    }

    /**
     * A null condition counts as passing. Evaluating with placeholders re-targets the parser at
     * this player, which getPlayerList and getPlayerAmount undo through reset().
     */
    private static boolean hasCondition(Player player, CompiledCondition condition, PlaceholderParser placeholderParser){
        if(condition != null)
        if(condition.hasPlaceholders()){
            if(!condition.toBoolean(placeholderParser.SENDER, player, condition.iterate(placeholderParser).setPlayer(player)))
            return false;
        }else{
            if(!condition.toBoolean(placeholderParser.SENDER, player))
            return false;
        }
        return true;
    }
    
    /**
     * No null check here: getPlayerList tests the display-name condition for null before calling,
     * and execute tests CONDITION.
     */
    private static boolean hasCondition(CompiledCondition condition, PlaceholderParser placeholderParser){
        return condition.hasPlaceholders() ? condition.toBoolean(placeholderParser.SENDER, condition.iterate(placeholderParser)) : condition.toBoolean(placeholderParser.SENDER);
    }
    
    private static String getString(CompiledString string, PlaceholderParser placeholderParser){
        return string.hasPlaceholders() ? string.toString(placeholderParser.SENDER, placeholderParser) : string.toString(placeholderParser.SENDER);
    }
    
    /**
     * A true useDisplayName wins outright. Otherwise the first name manager whose condition passes
     * for this player decides the name. If none passes, or there are no managers, the plain name
     * is used.
     */
    private static String getName(ListConfig listConfig, Player player, PlaceholderParser placeholderParser, boolean useDisplayName){
        if(useDisplayName)return player.getDisplayName();
        if(listConfig.getNameManagers() != null)
        for(ListConfig.NameManager nameManager : listConfig.getNameManagers())
        if(hasCondition(player, nameManager.getCondition(), placeholderParser)){
            if(nameManager.getDisplayNameCondition() != null){
                // With a display-name condition, the manager only chooses between display name and
                // plain name; the condition is evaluated for this player.
                if(nameManager.getDisplayNameCondition().hasPlaceholders() ? nameManager.getDisplayNameCondition().toBoolean(placeholderParser.SENDER, player, nameManager.getDisplayNameCondition().iterate(placeholderParser).setPlayer(player)) : nameManager.getDisplayNameCondition().toBoolean(placeholderParser.SENDER, player))
                return player.getDisplayName();
                return player.getName();
            }else{
                // A plain new name is formatted with the sender's name and the player. Otherwise
                // the compiled Java name is used, with the parser pointed at this player when it
                // has placeholders.
                if(nameManager.getNewName() != null)
                return nameManager.getNewName().toString(placeholderParser.SENDER.getName(), player);
                else
                return nameManager.getJavaNewName().hasPlaceholders() ? nameManager.getJavaNewName().toString(placeholderParser.SENDER, player, nameManager.getJavaNewName().iterate(placeholderParser).setPlayer(player)) : nameManager.getJavaNewName().toString(placeholderParser.SENDER, player);
            }
        }
        return player.getName();
    }

    /**
     * Builds the text for a list placeholder. A player is listed when the sender can see them, or
     * the appear-on-vanish condition passes for them, and the list condition also passes.
     */
    public static String getPlayerList(ListConfig listConfig, PlaceholderParser placeholderParser){
        List<String> names = new ArrayList<>();
        if(!UltraList.getDataBase().getPlayers().isEmpty()){
            // Evaluated once against the sender only, so it switches every name in this list to
            // display names or none of them.
            boolean useDisplayName = listConfig.getDisplayNameCondition() != null && hasCondition(listConfig.getDisplayNameCondition(), placeholderParser);
            if(listConfig.getOrderConditions() == null){
                for(Player player : UltraList.getDataBase().getPlayers())
                if(placeholderParser.SENDER.canSee(player) || (listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser)))
                if(hasCondition(player, listConfig.getCondition(), placeholderParser))
                names.add(getName(listConfig, player, placeholderParser, useDisplayName));
            }else{
                if(!UltraList.getDataBase().getPlayers().isEmpty()){
                    Iterator<Player> iterator;
                    // Works on a copy so that removing players never touches the database's
                    // collection. Example: players A, B, C and order conditions [X, Y], with A
                    // passing X and C passing Y. The first pass adds A, the second adds C, and B
                    // is appended afterwards, giving "A, C, B". A player failing visibility or the
                    // list condition is dropped in the first pass that reaches them.
                    Set<Player> players = new LinkedHashSet<>(UltraList.getDataBase().getPlayers());
                    for(CompiledCondition orderCondition : listConfig.getOrderConditions()){
                        iterator = players.iterator();
                        Player player;
                        while(iterator.hasNext()){
                            player = iterator.next();
                            if((placeholderParser.SENDER.canSee(player) || (listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser))) && hasCondition(player, listConfig.getCondition(), placeholderParser)){
                                if(hasCondition(player, orderCondition, placeholderParser)){
                                    names.add(getName(listConfig, player, placeholderParser, useDisplayName));
                                    iterator.remove();
                                }
                            }else
                            iterator.remove();
                        }
                        // Once every player is either listed or dropped, the remaining order
                        // conditions are not evaluated.
                        if(players.isEmpty())
                        break;
                    }
                    // Players that matched no order condition still appear, after all ordered
                    // ones, in their original iteration order.
                    for(Player player : players)
                    names.add(getName(listConfig, player, placeholderParser, useDisplayName));
                }
            }
        }
        // The condition checks left the parser pointing at the last tested player, so it is
        // pointed back at the sender before the empty text or separator is evaluated.
        placeholderParser.reset();
        // An empty list uses the plain empty text, then the compiled one, then a red "None". A
        // single name is returned without a separator. Otherwise the separator is chosen the same
        // way, falling back to ", ".
        return names.isEmpty() ? (listConfig.getEmpty() == null ? (listConfig.getJavaEmpty() == null ? "§4None" : getString(listConfig.getJavaEmpty(), placeholderParser)) : listConfig.getEmpty().toString(placeholderParser.SENDER)) : (names.size() == 1 ? names.iterator().next() : String.join((listConfig.getSeparator() == null ? (listConfig.getJavaSeparator() == null ? ", " : getString(listConfig.getJavaSeparator(), placeholderParser)) : listConfig.getSeparator().toString(placeholderParser.SENDER)), names));
    }

    private static String parseListPlaceholder(ListConfig listConfig, PlaceholderParser placeholderParser){
        // Cached by list ID in the run's shared map, so repeated list placeholders in one command
        // run reuse the first result.
        String list = placeholderParser.PARSED_PLACEHOLDERS.get(listConfig.getID());
        if(list != null){
            return list;
        }else{
            list = getPlayerList(listConfig, placeholderParser);
            placeholderParser.PARSED_PLACEHOLDERS.put(listConfig.getID(), list);
            return list;
        }
    }

    /**
     * Counts with the same visibility and list-condition rules as getPlayerList, but without order
     * conditions or names.
     */
    public static String getPlayerAmount(ListConfig listConfig, PlaceholderParser placeholderParser){
        int amount = 0;
        for(Player player : UltraList.getDataBase().getPlayers())
        if(placeholderParser.SENDER.canSee(player) || (listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser)))
        if(hasCondition(player, listConfig.getCondition(), placeholderParser))
        amount++;
        // The condition checks above point the parser at each counted player, so it is pointed
        // back at the sender.
        placeholderParser.reset();
        return String.valueOf(amount);
    }

    private static String parseAmountPlaceholder(ListConfig listConfig, PlaceholderParser placeholderParser){
        // Uses the same map as the list cache, keyed by the amount ID instead of the list ID.
        String amount = placeholderParser.PARSED_PLACEHOLDERS.get(listConfig.getAmountID());
        if(amount != null){
            return amount;
        }else{
            amount = getPlayerAmount(listConfig, placeholderParser);
            placeholderParser.PARSED_PLACEHOLDERS.put(listConfig.getAmountID(), amount);
            return amount;
        }
    }
    
    /**
     * Per-run parser state. The current player moves as conditions are tested for each listed
     * player, while SENDER stays fixed.
     */
    public static class PlaceholderParser extends me.renlario.ultralib.java.PlaceholderParser{
        
        /**
         * Set by Condition.iterate; it must be set before a list or amount placeholder is parsed,
         * or next() is called on null.
         */
        private Iterator<ListConfig> LIST_CONFIG_ITERATOR;
        /**
         * Supplied by execute as a new HashMap per command run; the list and amount helpers read
         * and write it directly.
         */
        private Map<String, String> PARSED_PLACEHOLDERS;
        private Player SENDER;

        /**
         * The current player starts as the sender, which is also where reset() returns it.
         */
        public PlaceholderParser(Player sender){
            this.SENDER = sender;
            setPlayer(sender);
        }
        
        private PlaceholderParser reset(){
            setPlayer(SENDER);
            return this;
        }
        
        private void setListConfigIterator(Iterator<ListConfig> iterator){
            this.LIST_CONFIG_ITERATOR = iterator;
        }
        
        private PlaceholderParser setParsedPlaceholders(Map<String, String> placeholders){
            this.PARSED_PLACEHOLDERS = placeholders;
            return this;
        }
        
        /**
         * Plugin placeholders resolve to the sender, while player placeholders resolve to
         * whichever player is currently being tested.
         */
        public String parseNextPluginPlaceholder(){
            return SENDER.getName();
        }
        
        public String parseNextPlayerPlaceholder(){
            return getPlayer().getName();
        }
        
        /**
         * Consumes the next recorded ListConfig, so placeholders must be parsed in the same order
         * the Condition recorded them.
         */
        public String parseNextListPlaceholder(){
            return parseListPlaceholder(LIST_CONFIG_ITERATOR.next(), this);
        }
        
        public String parseNextAmountPlaceholder(){
            return parseAmountPlaceholder(LIST_CONFIG_ITERATOR.next(), this);
        }
    }

    /**
     * Compiles one format line into text objects, using type 2 for the sender placeholder, 3 for a
     * list ID and 4 for an amount ID; execute's switch reads these codes.
     */
    private static class LineText extends Text{

        LineText(String string, Pattern pluginPlaceholdersPattern){
            super(string);
            setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(pluginPlaceholdersPattern).build();
        }

        @Override
        public void onPluginPlaceholderFind(String pluginSource){
            String ID = Strings.substring(pluginSource, 1, 1);
            // A placeholder that is neither "sender" nor a known list or amount ID adds no text
            // object, so it contributes nothing to the line.
            if(ID.equals("sender"))
            addTextObject(2);
            else{
                ListConfig listConfig = UltraList.getListConfig(ID);
                if(listConfig != null)
                addTextObject(3, listConfig);
                else{
                    listConfig = UltraList.getListConfigByAmountID(ID);
                    if(listConfig != null)
                    addTextObject(4, listConfig);
                }
            }
        }
    }

    /**
     * A null CONDITION means the line is always shown.
     */
    private static class FormatLine{
        
        final Text TEXT;
        final Condition CONDITION;
        
        FormatLine(Text text, Condition condition){
            this.TEXT = text;
            this.CONDITION = condition;
        }
    }
    
    /**
     * Reads the enclosing FormatConfig's ARGS, WRONG_ARGS, CONDITION, ERROR and FORMAT_LINES, so
     * it only exists for one loaded file.
     */
    private class OpenCommand extends Command{

        protected OpenCommand(String command, List<String> aliases){
            super(command);
            setAliases(aliases);
        }
        
        /**
         * Returns true when the arguments do NOT match. Example: with ARGS [staff, online], "staff
         * online" returns false and the command runs, while "staff" or "staff all" returns true.
         * Without ARGS, any argument at all counts as wrong.
         */
        private boolean verifyArgs(String[] args){
            if(ARGS != null){
                if(ARGS.size() != args.length)
                return true;
                Iterator<String> iterator = ARGS.iterator();
                for(String arg : args)
                if(!arg.equals(iterator.next()))
                return true;
                return false;
            }else
            return args.length != 0;
        }
        
        @Override
        @SuppressWarnings("deprecation")
        public boolean execute(CommandSender sender, String label, String[] args){
            // Only players get the format; every other sender gets message 0.
            if(!(sender instanceof Player)){
                UltraList.getMessages().sendMessage(0, sender);
                return true;
            }
            Player player = (Player)sender;
            if(verifyArgs(args)){
                if(WRONG_ARGS != null)
                player.sendMessage(WRONG_ARGS.toString(player));
                return true;
            }
            // A new cache per run, so lists and amounts reflect the players online at this moment.
            Map<String, String> parsedPlaceholders = new HashMap<>();
            PlaceholderParser placeholderParser = new PlaceholderParser(player).setParsedPlaceholders(parsedPlaceholders);
            // The file-level condition is checked against the sender before any line is built; on
            // failure only the optional error text is sent.
            if(CONDITION != null && !hasCondition(CONDITION, placeholderParser)){
                if(ERROR != null)
                player.sendMessage(ERROR.toString(player));
                return true;
            }
            StringBuilder message = new StringBuilder();
            Iterator<FormatLine> iterator = FORMAT_LINES.iterator();
            while(iterator.hasNext()){
                FormatLine formatLine = iterator.next();
                Condition condition = formatLine.CONDITION;
                // iterate is called before each evaluation so the line's list placeholders are
                // consumed from the start again.
                if(condition == null || (condition.hasPlaceholders() ? condition.iterate(placeholderParser).toBoolean(player, placeholderParser) : condition.toBoolean(player))){
                    if(formatLine.TEXT.hasPlaceholders())
                    for(TextObject textObject : formatLine.TEXT.getTextObjects()){
                        Object object = textObject.getObject();
                        // 0 is literal text, 1 a PlaceholderAPI placeholder requested for the
                        // sender, 2 the sender's name, 3 a player list, and anything else an
                        // amount.
                        switch(textObject.getType()){
                            case 0:{
                                message.append(object);
                                break;
                            }case 1:{
                                message.append(((Placeholder)object).request(player));
                                break;
                            }case 2:{
                                message.append(player.getName());
                                break;
                            }case 3:{
                                message.append(parseListPlaceholder((ListConfig)object, placeholderParser));
                                break;
                            }default:
                                message.append(parseAmountPlaceholder((ListConfig)object, placeholderParser));
                        }
                    }
                    else
                    message.append(formatLine.TEXT.getString());
                    // Every shown line ends with a newline, and the last one is cut before sending.
                    message.append("\n");
                }
            }
            // Math.max keeps the substring at zero when no line passed its condition, in which
            // case an empty message is sent.
            player.sendMessage(message.substring(0, Math.max(message.length() - 1, 0)));
            return true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException{
            List<String> list = new ArrayList<>();
            if(ARGS != null && args.length <= ARGS.size()){
                Iterator<String> iterator = ARGS.iterator();
                int index = args.length - 1;
                for(int i = 0; i<index; i++)
                if(args[i].equals(iterator.next()))
                continue;
                else
                return list;
                String arg = iterator.next();
                if(arg.startsWith(args[index]))
                list.add(arg);
                return list;
            }
            return list;
        }
    }
    
    /**
     * Each FormatLine is a new object with no equals of its own, so identical lines are all kept,
     * in config order.
     */
    private final Set<FormatLine> FORMAT_LINES = new LinkedHashSet<>();
    /**
     * Stays null when no args are configured, which verifyArgs treats as "no arguments allowed".
     */
    private List<String> ARGS;
    private SimpleText WRONG_ARGS;
    private CompiledCondition CONDITION;
    private SimpleText ERROR;
    
    private final static String[] keys = {
        "condition",
        "error",
        "requirement",
        "opencommand",
        "format",
    };
    
    private static final String[] openCommandKeys = {
        "name",
        "aliases",
        "args",
        "wrongargs",
    };
    
    /**
     * Everything that can fail is checked before registration, so a file that throws registers no
     * command.
     */
    public FormatConfig(File file, Pattern pluginPlaceholdersPattern, UltraList instance) throws Exception{
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.load(file);
        ConfigurationScanner scanner = new ConfigurationScanner(configuration, keys, false);
        String condition = UltraList.getCondition(scanner);
        if(condition != null)
        CONDITION = Java.newSimpleCondition(condition);
        String error = scanner.getString("error");
        if(error != null)
        ERROR = new SimpleText(error, Patterns.SENDER_PLAYER_PATTERN);
        ConfigurationSection openCommand = scanner.getConfigurationSection("opencommand");
        // The open-command section is scanned with its own key set; its name is required.
        ConfigurationScanner openCommandScanner = new ConfigurationScanner(openCommand, openCommandKeys, true);
        String command = openCommandScanner.getString("name");
        if(command == null)
        throw new OpenCommandNotFoundException(file.getName());
        List<String> format = scanner.getStringList("format");
        if(format.isEmpty())
        throw new FormatNotFoundException(file.getName());
        Matcher matcher;
        for(String string : format){
            Condition formatCondition = null;
            matcher = Patterns.CONDITION_PATTERN.matcher(string);
            if(matcher.find()){
                // The match minus its first and last characters is kept. The part after its first
                // colon becomes the line's condition, and as many characters as the whole match
                // are cut from the end of the line, which removes the match when it closes the
                // line.
                condition = string.substring(matcher.start() + 1, matcher.end() - 1);
                formatCondition = new Condition(condition.substring(condition.indexOf(':') + 1), pluginPlaceholdersPattern);
                string = Strings.removeLastCharacters(string, condition.length() + 2);
            }
            FORMAT_LINES.add(new FormatLine(new LineText(string, pluginPlaceholdersPattern), formatCondition));
        }
        // Spaces are stripped from each configured argument before it is compared with typed
        // arguments.
        List<String> args = openCommandScanner.getStringList("args");
        if(!args.isEmpty()){
            ARGS = new ArrayList<>();
            for(String arg : args)
            ARGS.add(Strings.removeSpaces(arg));
        }
        String wrongArgs = openCommandScanner.getString("wrongargs");
        if(wrongArgs != null)
        WRONG_ARGS = new SimpleText(wrongArgs, Patterns.SENDER_PATTERN);
        // Aliases come straight from the section and may be an empty list.
        UltraLib.getCommandManager().registerCommand(new OpenCommand(command, openCommandScanner.getStringList("aliases")), instance);
    }
}
