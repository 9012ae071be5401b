// Stand-in for the server's API (Bukkit): a YAML file, parsed with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, which reports bad YAML as InvalidConfigurationException, this stub lets
 * snakeyaml's own exceptions through.
 */
public class YamlConfiguration extends ConfigurationSection {

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            load(reader);
        }
    }

    public void load(Reader reader) {
        map.clear();
        Map<?, ?> values = new Yaml().load(reader);
        if (values != null)
            values.forEach((key, value) -> map.put(String.valueOf(key), value));
    }
}
