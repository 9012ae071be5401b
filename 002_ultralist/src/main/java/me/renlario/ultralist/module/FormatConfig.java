/*
 * Builds a command from one YAML format file; the command shows the sender a multi-line message
 * about online players. The constructor reads the gate condition, error text, command name,
 * aliases and expected arguments, compiles each format line with its optional trailing condition,
 * and registers the command. On each run, execute checks the arguments and the gate, then renders
 * the lines in order. List and amount placeholders are resolved against the database's
 * visible-player set by parseListPlaceholder and parseAmountPlaceholder. A fresh PlaceholderParser
 * per run carries the sender, the player being tested and a cache, so each list is built once per
 * run.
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
import me.renlario.ultralib.java.StringCompiler;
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

public class FormatConfig {

  private static final String[] keys = new String[] {"condition", "error", "requirement", "opencommand", "format"};
  private static final String[] openCommandKeys = new String[] {"name", "aliases", "args", "wrongargs"};

  /**
   * A null condition passes. When the condition has placeholders, the parser is iterated and
   * pointed at the tested player so player placeholders resolve to that player;
   * parseListPlaceholder and parseAmountPlaceholder reset it to the sender afterwards.
   */
  private static boolean hasCondition(Player player, CompiledCondition condition, PlaceholderParser placeholderParser) {
    if (condition != null) {
      return condition.hasPlaceholders() ? condition.toBoolean(placeholderParser.SENDER, player, condition.iterate(placeholderParser).setPlayer(player)) : condition.toBoolean(placeholderParser.SENDER, player);
    }
    return true;
  }

  /**
   * Sender-only variant used for list-wide and gate conditions; unlike the overload above it
   * expects a non-null condition, so callers check for null first.
   */
  private static boolean hasCondition(CompiledCondition condition, PlaceholderParser placeholderParser) {
    return condition.hasPlaceholders() ? condition.toBoolean(placeholderParser.SENDER, condition.iterate(placeholderParser)) : condition.toBoolean(placeholderParser.SENDER);
  }

  private static String getString(CompiledString string, PlaceholderParser placeholderParser) {
    return string.hasPlaceholders() ? string.toString(placeholderParser.SENDER, placeholderParser) : string.toString(placeholderParser.SENDER);
  }

  /**
   * Picks the name shown for one player. A true displayName overrides every name manager.
   * Otherwise the first manager whose condition passes decides. Without a display-name condition
   * it returns its new name: the text form, given the sender name, if present, or else the
   * compiled form. With a display-name condition it returns the display name when that condition
   * holds and the plain name when it does not. With no matching manager the plain name is used.
   */
  private static String getName(ListConfig listConfig, Player player, PlaceholderParser placeholderParser, boolean displayName) {
    if (displayName) {
      return player.getDisplayName();
    }
    if (listConfig.getNameManagers() != null) {
      for (ListConfig.NameManager nameManager : listConfig.getNameManagers()) {
        if (hasCondition(player, nameManager.getCondition(), placeholderParser)) {
          if (nameManager.getDisplayNameCondition() == null) {
            return nameManager.getNewName() != null ? nameManager.getNewName().toString(placeholderParser.SENDER.getName(), player) : (nameManager.getJavaNewName().hasPlaceholders() ? nameManager.getJavaNewName().toString(placeholderParser.SENDER, player, nameManager.getJavaNewName().iterate(placeholderParser).setPlayer(player)) : nameManager.getJavaNewName().toString(placeholderParser.SENDER, player));
          }
          return (nameManager.getDisplayNameCondition().hasPlaceholders() ? nameManager.getDisplayNameCondition().toBoolean(placeholderParser.SENDER, player, nameManager.getDisplayNameCondition().iterate(placeholderParser).setPlayer(player)) : nameManager.getDisplayNameCondition().toBoolean(placeholderParser.SENDER, player)) ? player.getDisplayName() : player.getName();
        }
      }
    }
    return player.getName();
  }

  /**
   * Builds the text for one list placeholder and caches it per run under the list ID, so repeated
   * uses in one message are built once. Only players in the database's visible set are considered.
   * A player is included when the sender can see them or the list's appear-on-vanish condition
   * holds, and the list condition also passes.
   */
  private static String parseListPlaceholder(PlaceholderParser placeholderParser, ListConfig listConfig) {
    String parsedPlaceholder = placeholderParser.PARSED_PLACEHOLDERS.get(listConfig.getID());
    if (parsedPlaceholder != null) {
      return parsedPlaceholder;
    }
    List<String> playerNames = new ArrayList<>();
    if (!UltraList.getDataBase().getPlayers().isEmpty()) {
      // Whether display names are used is decided once for the whole list, from the sender alone.
      boolean displayName = listConfig.getDisplayNameCondition() != null && hasCondition(listConfig.getDisplayNameCondition(), placeholderParser);
      if (listConfig.getOrderConditions() == null) {
        for (Player player : UltraList.getDataBase().getPlayers()) {
          if (placeholderParser.SENDER.canSee(player) || (listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser)))  {
            if (hasCondition(player, listConfig.getCondition(), placeholderParser)) {
              playerNames.add(getName(listConfig, player, placeholderParser, displayName));
            }
          }
        }
      } else {
        if (!UltraList.getDataBase().getPlayers().isEmpty()) {
          Set<Player> players = new LinkedHashSet<>(UltraList.getDataBase().getPlayers());
          // Each pass over an order condition moves the players matching it into the output and
          // drops players that fail visibility or the list condition. Players left over follow in
          // database order. Example: conditions A then B with players p1 (B), p2 (A) and p3
          // (neither) give p2, p1, p3.
          for (CompiledCondition condition : listConfig.getOrderConditions()) {
            Iterator<Player> iterator = players.iterator();
            while (iterator.hasNext()) {
              Player player = iterator.next();
              if (!placeholderParser.SENDER.canSee(player) && !(listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser))) {
                iterator.remove();
              } else {
                if (!hasCondition(player, listConfig.getCondition(), placeholderParser)) {
                  iterator.remove();
                } else {
                  if (hasCondition(player, condition, placeholderParser)) {
                    playerNames.add(getName(listConfig, player, placeholderParser, displayName));
                    iterator.remove();
                  }
                }
              }
            }
            // Stops early once every player has been placed or dropped.
            if (players.isEmpty()) {
              break;
            }
          }
          for (Player player : players) {
            playerNames.add(getName(listConfig, player, placeholderParser, displayName));
          }
        }
      }
    }
    // The condition checks pointed the parser at individual players, so it is pointed back at the
    // sender before the empty and separator texts are built.
    placeholderParser.reset();
    // With no names, the result is the text empty value, else the compiled one, else the built-in
    // None text. One name is used as is. Several names are joined with the text separator, else
    // the compiled one, else a comma and a space.
    String list = playerNames.isEmpty() ? 
      (listConfig.getEmpty() == null ? (listConfig.getJavaEmpty() == null ? "§4None" : getString(listConfig.getJavaEmpty(), placeholderParser)) : listConfig.getEmpty().toString(placeholderParser.SENDER)) : 
      (playerNames.size() == 1 ? playerNames.iterator().next() : String.join((listConfig.getSeparator() == null ? (listConfig.getJavaSeparator() == null ? ", " : getString(listConfig.getJavaSeparator(), placeholderParser)) : listConfig.getSeparator().toString(placeholderParser.SENDER)), playerNames));
    placeholderParser.PARSED_PLACEHOLDERS.put(listConfig.getID(), list);
    return list;
  }

  /**
   * Counts players by the same visibility and list-condition rules as the list, ignoring order
   * conditions. The count is cached under a separate amount ID so a list and its count never
   * overwrite each other.
   */
  private static String parseAmountPlaceholder(PlaceholderParser placeholderParser, ListConfig listConfig) {
    String parsedPlaceholder = placeholderParser.PARSED_PLACEHOLDERS.get(listConfig.getAmountID());
    if (parsedPlaceholder != null) {
      return parsedPlaceholder;
    }
    int playersAmount = 0;
    for (Player player : UltraList.getDataBase().getPlayers()) {
      if (placeholderParser.SENDER.canSee(player) || (listConfig.getAppearOnVanishCondition() != null && hasCondition(player, listConfig.getAppearOnVanishCondition(), placeholderParser)))  {
        if (hasCondition(player, listConfig.getCondition(), placeholderParser)) {
          ++playersAmount;
        }
      }
    }
    // The condition checks above point the parser at each counted player, so it is pointed back at
    // the sender for the lines that follow.
    placeholderParser.reset();
    String amount = String.valueOf(playersAmount);
    placeholderParser.PARSED_PLACEHOLDERS.put(listConfig.getAmountID(), amount);
    return amount;
  }

  /**
   * Resolves compiled placeholders during one command run. SENDER stays fixed while the inherited
   * current player moves to whichever player a condition is testing. LIST_CONFIG_ITERATOR supplies
   * list and amount placeholders with their ListConfig, and PARSED_PLACEHOLDERS is the per-run
   * cache shared with the two parse methods.
   */
  public static class PlaceholderParser extends me.renlario.ultralib.java.PlaceholderParser {

    private Player SENDER;
    private Iterator<ListConfig> LIST_CONFIG_ITERATOR;
    private Map<String, String> PARSED_PLACEHOLDERS;

    PlaceholderParser(Player sender) {
      super();
      SENDER = sender;
      setPlayer(sender);
    }

    private PlaceholderParser reset() {
      setPlayer(SENDER);
      return this;
    }

    private void setListConfigIterator(Iterator<ListConfig> listConfigIterator) {
      LIST_CONFIG_ITERATOR = listConfigIterator;
    }

    private PlaceholderParser setParsedPlaceholders(Map<String, String> parsedPlaceholders) {
      PARSED_PLACEHOLDERS = parsedPlaceholders;
      return this;
    }

    /**
     * Sender placeholders resolve to the sender, whatever player is current.
     */
    public String parseNextPluginPlaceholder() {
      return SENDER.getName();
    }

    /**
     * Compiled "PlayerPlaceholder(" resolves to whichever player the parser currently points at.
     */
    public String parseNextPlayerPlaceholder() {
      return getPlayer().getName();
    }

    /**
     * Each call consumes the next ListConfig, so Condition.iterate must supply a fresh iterator
     * before each evaluation.
     */
    public String parseNextListPlaceholder() {
      return parseListPlaceholder(this, LIST_CONFIG_ITERATOR.next());
    }

    public String parseNextAmountPlaceholder() {
      return parseAmountPlaceholder(this, LIST_CONFIG_ITERATOR.next());
    }

  }

  /**
   * Condition on one format line, compiled with list and amount placeholders as well as sender
   * ones. LIST_CONFIGS records the ListConfig of each list or amount placeholder in the order the
   * compiler meets them, and iterate hands them to the parser in that order.
   */
  static class Condition {

    private final CompiledCondition condition;

    final List<ListConfig> LIST_CONFIGS = new ArrayList<>();

    Condition(String sourceCode, Pattern pattern) {
      condition = new CompiledCondition("Player sender", UltraList.getConditionManager(), new StringCompiler(sourceCode) {
        // Maps each placeholder to the parser call that resolves it
        public String onPluginPlaceholderFind(String placeholder) {
          placeholder = Strings.substring(placeholder, 1, 1);
          if (placeholder.equals("sender")) {
            return "PluginPlaceholder(";
          }
          // For amount placeholders the seven-character _amount suffix is stripped to get the list
          // ID; the ListConfig is recorded before the call text is returned.
          LIST_CONFIGS.add(UltraList.getListConfig(placeholder.endsWith("_amount") ? Strings.removeLastCharacters(placeholder, 7) : placeholder));
          return placeholder.endsWith("_amount") ? "AmountPlaceholder(" : "ListPlaceholder(";
        }
      }.setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(pattern), PlaceholderParser.class);
    }

    /**
     * Needed before each evaluation that has placeholders, because earlier evaluations use up the
     * parser's iterator over LIST_CONFIGS.
     */
    Condition iterate(PlaceholderParser placeholderParser) {
      condition.iterate(placeholderParser);
      placeholderParser.setListConfigIterator(LIST_CONFIGS.iterator());
      return this;
    }

    boolean hasPlaceholders() {
      return condition.hasPlaceholders();
    }

    boolean toBoolean(Object... object) {
      return condition.toBoolean(object);
    }

  }

  /**
   * Splits a format line into text objects. Beside the types the base class makes, sender
   * placeholders become type 2, amount placeholders type 4 and list placeholders type 3, and the
   * last two carry their ListConfig; execute renders each object by its type number.
   */
  private static class LineText extends Text {

    LineText(String string, Pattern pattern) {
      super(string);
      setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(pattern).build();
    }

    public void onPluginPlaceholderFind(String placeholder) {
      String ID = Strings.substring(placeholder, 1, 1);
      if (ID.equals("sender")) {
        addTextObject(2);
        return;
      }
      if (ID.endsWith("_amount")) {
        addTextObject(4, UltraList.getListConfig(Strings.removeLastCharacters(ID, 7)));
        return;
      }
      addTextObject(3, UltraList.getListConfig(ID));
    }

  }

  private static class FormatLine {

    final Text TEXT;
    final Condition CONDITION;

    FormatLine(Text text, Condition condition) {
      TEXT = text;
      CONDITION = condition;
    }

  }

  /**
   * Insertion order is kept, so lines render in the order they appear in the file.
   */
  private final Set<FormatLine> FORMAT_LINES = new LinkedHashSet<>();

  /**
   * Exact arguments required after the command; null means the command takes no arguments.
   */
  private List<String> ARGS;
  private SimpleText WRONG_ARGS;
  private CompiledCondition CONDITION;
  private SimpleText ERROR;

  private class OpenCommand extends Command {

    protected OpenCommand(String name, List<String> aliases) {
      super(name);
      setAliases(aliases);
    }

    /**
     * Returns true when the arguments are wrong: the count must match, and each argument must
     * equal the configured one at the same position. Example: with ARGS [staff], /cmd staff
     * passes, while /cmd and /cmd admin fail.
     */
    private boolean verifyArgs(String[] args) {
      if (ARGS != null) {
        if (ARGS.size() != args.length) {
          return true;
        }
        Iterator<String> iterator = ARGS.iterator();
        for (String arg : args) {
          if (!arg.equals(iterator.next())) {
            return true;
          }
        }
      } else {
        if (args.length != 0) {
          return true;
        }
      }
      return false;
    }

    public boolean execute(CommandSender commandSender, String label, String[] args) {
      // PlaceholderParser needs a Player as sender, so any other sender gets message 0 instead.
      if (!(commandSender instanceof Player)) {
        UltraList.getMessages().sendMessage(0, commandSender);
        return true;
      }
      Player sender = (Player) commandSender;
      if (verifyArgs(args)) {
        if (WRONG_ARGS != null) {
          sender.sendMessage(WRONG_ARGS.toString(sender));
        }
        return true;
      }
      // A fresh cache per run means lists reflect who is online now, and each list is built at
      // most once per message.
      Map<String, String> parsedPlaceholders = new HashMap<>();
      PlaceholderParser placeholderParser = new PlaceholderParser(sender).setParsedPlaceholders(parsedPlaceholders);
      // The gate is checked before any line is built; failing it sends only the optional error
      // text.
      if (CONDITION != null && !hasCondition(CONDITION, placeholderParser)) {
        if (ERROR != null) {
          sender.sendMessage(ERROR.toString(sender));
        }
        return true;
      }
      StringBuilder message = new StringBuilder();
      Iterator<FormatLine> iterator = FORMAT_LINES.iterator();
      while (iterator.hasNext()) {
        FormatLine formatLine = iterator.next();
        Condition condition = formatLine.CONDITION;
        // A line whose condition fails is skipped entirely, newline included.
        if (condition != null && (condition.hasPlaceholders() ? !condition.iterate(placeholderParser).toBoolean(sender, placeholderParser) : !condition.toBoolean(sender))) {
          continue;
        }
        if (formatLine.TEXT.hasPlaceholders()) {
          // Type 0 objects are appended as they are, and type 1 objects are PlaceholderAPI
          // placeholders requested for the sender; types 2 to 4 come from LineText, with type 4
          // handled by the default branch.
          for (TextObject textObject : formatLine.TEXT.getTextObjects()) {
            Object object = textObject.getObject();
            switch (textObject.getType()) {
              case 0: {
                message.append(object);
                break;
              }
              case 1: {
                message.append(((Placeholder) object).request(sender));
                break;
              }
              case 2: {
                message.append(sender.getName());
                break;
              }
              case 3: {
                message.append(parseListPlaceholder(placeholderParser, (ListConfig) object));
                break;
              }
              default: {
                message.append(parseAmountPlaceholder(placeholderParser, (ListConfig) object));
              }
            }
          }
        } else {
          message.append(formatLine.TEXT.getString());
        }
        message.append("\n");
      }
      // The newline after the last shown line is cut.
      sender.sendMessage(message.substring(0, Math.max(message.length() - 1, 0)));
      return true;
    }

    /**
     * Suggests only the next configured argument, and only when every earlier typed argument
     * matches. Example: with ARGS [list, staff], typed [list, st] gives [staff], while typed
     * [other, st] gives nothing.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
      List<String> result = new ArrayList<>();
      // More typed arguments than configured ones get no suggestions, which also keeps
      // iterator.next within ARGS.
      if (ARGS != null && args.length <= ARGS.size()) {
        Iterator<String> iterator = ARGS.iterator();
        int j = args.length - 1;
        for (int i = 0; i < j; i++) {
          String arg = args[i];
          if (!arg.equals(iterator.next())) {
            return result;
          }
        }
        String arg = iterator.next();
        if (arg.startsWith(args[j])) {
          result.add(arg);
        }
      }
      return result;
    }

  }

  /**
   * A missing command name or an empty format list throws before registration, so the command is
   * not registered for that file.
   */
  public FormatConfig(File file, Pattern pattern, UltraList ultraList) throws Exception {
    YamlConfiguration yamlConfiguration = new YamlConfiguration();
    yamlConfiguration.load(file);
    ConfigurationScanner scanner = new ConfigurationScanner(yamlConfiguration, keys, false);
    String condition = UltraList.getCondition(scanner);
    if (condition != null) {
      // The gate condition maps every plugin placeholder to the sender.
      CONDITION = Java.newSimpleCondition(condition);
    }
    String error = scanner.getString("error");
    if (error != null) {
      ERROR = new SimpleText(error, Patterns.SENDER_PLAYER_PATTERN);
    }
    ConfigurationSection openCommand = scanner.getConfigurationSection("opencommand");
    ConfigurationScanner commandScanner = new ConfigurationScanner(openCommand, openCommandKeys, true);
    String name = commandScanner.getString("name");
    if (name == null) {
      throw new OpenCommandNotFoundException(file.getName());
    }
    List<String> format = scanner.getStringList("format");
    if (format.isEmpty()) {
      throw new FormatNotFoundException(file.getName());
    }
    for (String line : format) {
      // This local shadows the CONDITION field; the field keeps the gate condition.
      Condition CONDITION = null;
      Matcher matcher = Patterns.CONDITION_PATTERN.matcher(line);
      if (matcher.find()) {
        // The match without its first and last character is the condition text, and only what
        // follows its first colon is compiled (the whole text if there is no colon). The line then
        // loses condition.length() + 2 characters from its end, the size of the whole match, so
        // the condition is expected to close the line.
        condition = line.substring(matcher.start() + 1, matcher.end() - 1);
        CONDITION = new Condition(condition.substring(condition.indexOf(':') + 1), pattern);
        line = Strings.removeLastCharacters(line, condition.length() + 2);
      }
      FORMAT_LINES.add(new FormatLine(new LineText(line, pattern), CONDITION));
    }
    List<String> args = commandScanner.getStringList("args");
    if (!args.isEmpty()) {
      ARGS = new ArrayList<>();
      for (String arg : args) {
        // Spaces are removed from each configured argument before it is compared with typed
        // arguments.
        ARGS.add(Strings.removeSpaces(arg));
      }
    }
    String wrongArgs = commandScanner.getString("wrongargs");
    if (wrongArgs != null) {
      WRONG_ARGS = new SimpleText(wrongArgs, Patterns.SENDER_PATTERN);
    }
    UltraLib.getCommandManager().registerCommand(new OpenCommand(name, commandScanner.getStringList("aliases")), ultraList);
  }

}
