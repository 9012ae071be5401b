/*
 * Handles /ultralist vanish and unvanish for the sender, for a named player, or for everyone
 * through @a, using the database and messages held statically by UltraList. With one argument a
 * player toggles themself; with two, the second argument names the target. Input that matches no
 * branch, including any one-argument use from the console, falls through to the help page. Every
 * action checks the ultralist.vanish permission, and for self-targeting that check happens inside
 * the private helpers.
 */
package me.renlario.ultralist.commands;

import java.util.Iterator;

import me.renlario.ultralist.UltraList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The one-argument form only acts for players. An unknown subcommand leaves the switch
        // without returning and reaches the help page.
        if (args.length == 1 && sender instanceof Player)
            switch (args[0].toLowerCase()) {
                case "vanish":
                    vanish((Player) sender);
                    return true;
                case "unvanish":
                    unVanish((Player) sender);
                    return true;
            }
        else if (args.length == 2) {
            Player target;
            String arg = args[1];
            switch (args[0].toLowerCase()) {
                case "vanish":
                    // A sender naming themself goes through the self helper, which does its own
                    // permission check and messaging.
                    if (sender instanceof Player && arg.equals(sender.getName()))
                        vanish((Player) sender);
                    else if (!sender.hasPermission("ultralist.vanish"))
                        UltraList.getMessages().sendMessage(1, sender);
                    else if (arg.equals("@a")) {
                        // The count is taken before the loop because the loop empties the
                        // collection. Three players gives message 7 with "3", exactly one gives
                        // message 6, and zero gives message 7 with "0".
                        int amount = UltraList.getDataBase().getPlayers().size();
                        Iterator<Player> iterator = UltraList.getDataBase().getPlayers().iterator();
                        // Each player moves from the players collection to the vanished one.
                        // Removal goes through the iterator, so the collection is not changed
                        // behind it during iteration.
                        while (iterator.hasNext()) {
                            Player player = iterator.next();
                            UltraList.getDataBase().vanish(player.getName());
                            UltraList.getDataBase().getVanishedPlayers().add(player);
                            iterator.remove();
                            UltraList.getMessages().sendMessage(8, sender.getName(), player);
                        }
                        if (amount == 1)
                            UltraList.getMessages().sendMessage(6, sender);
                        else
                            UltraList.getMessages().sendMessage(7, sender, String.valueOf(amount));
                    } else if (UltraList.getDataBase().isVanished(arg))
                        UltraList.getMessages().sendMessage(4, sender, arg);
                    else {
                        // Offline names are vanished by name only. Online targets go through the
                        // Player overload and are also sent message 8, which names the sender.
                        if ((target = Bukkit.getPlayer(arg)) == null)
                            UltraList.getDataBase().vanish(arg);
                        else {
                            UltraList.getDataBase().vanish(target);
                            UltraList.getMessages().sendMessage(8, sender.getName(), target);
                        }
                        UltraList.getMessages().sendMessage(5, sender, arg);
                    }
                    return true;
                case "unvanish":
                    if (sender instanceof Player && arg.equals(sender.getName()))
                        unVanish((Player) sender);
                    else if (!sender.hasPermission("ultralist.vanish"))
                        UltraList.getMessages().sendMessage(1, sender);
                    else if (arg.equals("@a")) {
                        // Mirrors the @a vanish loop: count first, then move each vanished player
                        // back into the players collection.
                        int amount = UltraList.getDataBase().getVanishedPlayers().size();
                        Iterator<Player> iterator = UltraList.getDataBase().getVanishedPlayers().iterator();
                        while (iterator.hasNext()) {
                            Player player = iterator.next();
                            UltraList.getDataBase().unVanish(player.getName());
                            UltraList.getDataBase().getPlayers().add(player);
                            iterator.remove();
                            UltraList.getMessages().sendMessage(16, sender.getName(), player);
                        }
                        if (amount == 1)
                            UltraList.getMessages().sendMessage(14, sender);
                        else
                            UltraList.getMessages().sendMessage(15, sender, String.valueOf(amount));
                    } else if (UltraList.getDataBase().isVanished(arg)) {
                        // Only a name the database reports as vanished is unvanished; any other
                        // name gets message 11.
                        if ((target = Bukkit.getPlayer(arg)) == null)
                            UltraList.getDataBase().unVanish(arg);
                        else {
                            UltraList.getDataBase().unVanish(target);
                            UltraList.getMessages().sendMessage(16, sender.getName(), target);
                        }
                        UltraList.getMessages().sendMessage(12, sender, arg);
                    } else
                        UltraList.getMessages().sendMessage(11, sender, arg);
                    return true;
            }
        }
        // Players get a help page coloured with § codes; other senders, such as the console, get
        // the same text without colour.
        if (sender instanceof Player)
            sender.sendMessage("§8»§7§m------------------------§8«\n" +
                    "  §4UltraList §cv1.0 §7- §cHelp Page\n" +
                    "  §8• §4/§cucl vanish §4(§c<player>§4)?\n" +
                    "  §8• §4/§cucl unvanish §4(§c<player>§4)?\n" +
                    "§8»§7§m------------------------§8«");
        else
            sender.sendMessage("\n" +
                    "»-----------------------------«\n" +
                    "  UltraList v1.0 - Help Page\n" +
                    "  • /ucl vanish (<player>)?\n" +
                    "  • /ucl unvanish (<player>)?\n" +
                    "»-----------------------------«");
        return true;
    }

    /**
     * Self-vanish. A sender without permission gets message 1, an already vanished sender gets
     * message 2, and otherwise the sender is vanished and gets message 3.
     */
    private static void vanish(Player sender) {
        if (sender.hasPermission("ultralist.vanish"))
            if (UltraList.getDataBase().isVanished(sender))
                UltraList.getMessages().sendMessage(2, sender);
            else {
                UltraList.getDataBase().vanish(sender);
                UltraList.getMessages().sendMessage(3, sender);
            }
        else
            UltraList.getMessages().sendMessage(1, sender);
    }

    /**
     * Self-unvanish. A sender without permission gets message 1, a sender who is not vanished gets
     * message 9, and otherwise the sender is unvanished and gets message 10.
     */
    private static void unVanish(Player sender) {
        if (sender.hasPermission("ultralist.vanish"))
            if (UltraList.getDataBase().isVanished(sender)) {
                UltraList.getDataBase().unVanish(sender);
                UltraList.getMessages().sendMessage(10, sender);
            } else
                UltraList.getMessages().sendMessage(9, sender);
        else
            UltraList.getMessages().sendMessage(1, sender);
    }
}
