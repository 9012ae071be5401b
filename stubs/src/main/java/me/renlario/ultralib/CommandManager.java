// Stand-in for UltraLib: puts commands in the server's command map and takes out a plug-in's.
package me.renlario.ultralib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;

public class CommandManager {

    private final Map<Plugin, List<Command>> commands = new HashMap<>();

    public void registerCommand(Command command, Plugin plugin) {
        Bukkit.getServer().getCommandMap().register(command);
        commands.computeIfAbsent(plugin, key -> new ArrayList<>()).add(command);
    }

    public void unregisterCommands(Plugin plugin) {
        List<Command> removed = commands.remove(plugin);
        if (removed != null)
            removed.forEach(Bukkit.getServer().getCommandMap()::unregister);
    }
}
