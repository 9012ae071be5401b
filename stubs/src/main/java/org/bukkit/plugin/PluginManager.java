// Stand-in for the server's API (Bukkit): loads, enables and disables plug-ins and calls their
// event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Handlers run in registration order, ignoring priority and ignoreCancelled, unlike Bukkit.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Loads a plug-in from a jar, or a folder, that holds its plugin.yml.
     */
    public Plugin loadPlugin(File file) throws Exception {
        return addPlugin(JavaPluginLoader.loadPlugin(file));
    }

    public Plugin addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void enablePlugin(Plugin plugin) {
        JavaPluginLoader.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        JavaPluginLoader.disablePlugin(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, unlike Bukkit, which also takes the listener's declared
        // non-public handlers.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers))
            if (handler.method().getParameterTypes()[0].isInstance(event))
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
    }
}
