// Stand-in for the server's API (Bukkit): completes a plug-in command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
