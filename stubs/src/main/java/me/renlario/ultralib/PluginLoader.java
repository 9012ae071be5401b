// Stand-in for UltraLib: runs plug-in loads and reloads one at a time; a load ends with done().
package me.renlario.ultralib;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public final class PluginLoader {

    private static final Queue<Runnable> LOADS = new ArrayDeque<>();
    private static final List<Reloader> RELOADERS = new ArrayList<>();
    private static boolean running;

    private PluginLoader() {
    }

    /**
     * Runs the load at once when none is running, else after the running ones call done().
     */
    static void load(Runnable load) {
        LOADS.add(load);
        if (!running)
            done();
    }

    /**
     * Ends the running load and starts the next; a load that fails ends too.
     */
    public static void done() {
        Runnable load = LOADS.poll();
        running = load != null;
        if (load != null)
            try {
                load.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
                done();
            }
    }

    public static void registerReloader(Reloader reloader) {
        RELOADERS.add(reloader);
    }

    public static void unregisterReloader(Reloader reloader) {
        RELOADERS.remove(reloader);
    }

    public static void reload() {
        for (Reloader reloader : new ArrayList<>(RELOADERS))
            load(reloader::reload);
    }
}
