// Stand-in for the server's API (Bukkit): a plug-in.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
