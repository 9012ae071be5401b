// Stand-in for UltraLib: compiles conditions into boolean methods.
package me.renlario.ultralib.java.condition;

import me.renlario.ultralib.java.ObjectManager;

public class ConditionManager extends ObjectManager {

    public ConditionManager() {
        super("boolean");
    }
}
