// Stand-in for the server's API (Bukkit): the server's commands by name and alias.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    public void register(Command command) {
        knownCommands.put(command.getName().toLowerCase(), command);
        for (String alias : command.getAliases())
            knownCommands.put(alias.toLowerCase(), command);
    }

    public void unregister(Command command) {
        knownCommands.values().removeIf(command::equals);
    }

    /**
     * Runs a command line typed without its slash; false when no command has its first word.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = knownCommands.get(words[0].toLowerCase());
        if (command == null)
            return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /**
     * The completions of the last word; a line ending in a space completes an empty word.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = knownCommands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
