/*
 * Suggests completions for /ultralist: the subcommand first, then player names taken from the
 * database's players for vanish or its vanished players for unvanish. Senders without
 * ultralist.vanish get an empty list.
 */
package me.renlario.ultralist.commands;

import java.util.ArrayList;
import java.util.List;

import me.renlario.ultralist.UltraList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MainCommandTabCompleter implements TabCompleter {

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> result = new ArrayList<>();
        if (!sender.hasPermission("ultralist.vanish"))
            return result;
        switch (args.length) {
            case 1:
                String subCommand = args[0].toLowerCase();
                // Subcommands match by prefix: 'v' gives vanish, 'u' gives unvanish, and an empty
                // prefix offers both.
                if (subCommand.length() == 0) {
                    result.add("vanish");
                    result.add("unvanish");
                } else if ("vanish".startsWith(subCommand))
                    result.add("vanish");
                else if ("unvanish".startsWith(subCommand))
                    result.add("unvanish");
                break;
            case 2:
                subCommand = args[0].toLowerCase();
                String arg = args[1];
                // A lone '@' only offers the all-players selector, whatever the subcommand.
                if (arg.equals("@")) {
                    result.add("@a");
                    break;
                }
                // The first argument is again matched as a prefix, so '' or 'v' choose the vanish
                // branch and 'un' chooses unvanish. Name suggestions use case-sensitive
                // startsWith.
                if ("vanish".startsWith(subCommand)) {
                    if (arg.length() == 0) {
                        for (Player player : UltraList.getDataBase().getPlayers())
                            result.add(player.getName());
                    } else
                        for (Player player : UltraList.getDataBase().getPlayers())
                            if (player.getName().startsWith(arg))
                                result.add(player.getName());
                } else if ("unvanish".startsWith(subCommand))
                    if (arg.length() == 0)
                        result.addAll(UltraList.getDataBase().getVanishedPlayerNames());
                    else
                        for (Player player : UltraList.getDataBase().getVanishedPlayers())
                            if (player.getName().startsWith(arg))
                                result.add(player.getName());
                break;
        }
        return result;
    }
}
