// Stand-in for UltraLib: reloads a plug-in on "ultralib reload".
package me.renlario.ultralib;

@FunctionalInterface
public interface Reloader {

    void reload();
}
