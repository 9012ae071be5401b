// Stand-in for UltraLib: a plug-in's load, handed to PluginLoader when it is made.
package me.renlario.ultralib;

public abstract class PluginEnabler {

    public PluginEnabler() {
        PluginLoader.load(this::enablePlugin);
    }

    public abstract void enablePlugin();
}
