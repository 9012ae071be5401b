// Stand-in for UltraLib: compiles texts into String methods.
package me.renlario.ultralib.java.string;

import me.renlario.ultralib.java.ObjectManager;

public class StringManager extends ObjectManager {

    public StringManager() {
        super("String");
    }
}
