// Stand-in of the Bukkit API written for this project: flat key-value YAML files, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** An empty configuration when the file does not exist. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Map<?, ?> map = new Yaml().load(reader);
        if (map != null) {
            map.forEach((key, value) -> config.values.put(String.valueOf(key), value));
        }
        return config;
    }

    public void setDefaults(YamlConfiguration defaults) {
        this.defaults.putAll(defaults.values);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** The value set under path, else its default, else null. */
    public Object get(String path) {
        // Paths here are whole top-level keys, so a dotted path such as a.b finds nothing inside a
        // nested map. Bukkit walks nested sections along the dots.
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void save(File file) throws IOException {
        Map<String, Object> saved = new LinkedHashMap<>();
        if (options.copyDefaults) {
            saved.putAll(defaults);
        }
        saved.putAll(values);
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(dumperOptions).dump(saved));
    }
}
