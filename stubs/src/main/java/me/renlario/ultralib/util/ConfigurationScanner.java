// Stand-in for UltraLib: reads a section by lowercase keys, whatever the case of the file's keys.
package me.renlario.ultralib.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class ConfigurationScanner {

    private final ConfigurationSection section;
    private final Map<String, String> paths = new HashMap<>();

    /**
     * A null section finds nothing. The flag changes nothing in the stand-in.
     */
    public ConfigurationScanner(ConfigurationSection section, String[] keys, boolean flag) {
        this.section = section;
        if (section != null)
            for (String key : section.getKeys(false))
                if (Arrays.asList(keys).contains(key.toLowerCase()))
                    paths.put(key.toLowerCase(), key);
    }

    public String getString(String key) {
        return paths.containsKey(key) ? section.getString(paths.get(key)) : null;
    }

    public List<String> getStringList(String key) {
        return paths.containsKey(key) ? section.getStringList(paths.get(key)) : new ArrayList<>();
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return paths.containsKey(key) ? section.getConfigurationSection(paths.get(key)) : null;
    }

    public int getInt(String key) {
        return paths.containsKey(key) ? section.getInt(paths.get(key)) : 0;
    }
}
