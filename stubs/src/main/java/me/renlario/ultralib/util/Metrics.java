// Stand-in for UltraLib's usage statistics: it sends nothing.
package me.renlario.ultralib.util;

import org.bukkit.plugin.Plugin;

public class Metrics {

    public Metrics(Plugin plugin, int serviceId) {
    }
}
