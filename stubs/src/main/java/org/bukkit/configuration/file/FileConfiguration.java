// Stand-in for the Bukkit API: a plug-in's settings as nested maps, reached by dotted paths, kept as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<Object, Object> root;

    private FileConfiguration(Map<Object, Object> root) {
        this.root = root;
    }

    /** The settings in the file, or none when it does not exist. */
    @SuppressWarnings("unchecked")
    public static FileConfiguration load(File file) {
        Object loaded = null;
        if(file.exists()) {
            try(Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                loaded = new Yaml().load(reader);
            } catch(IOException e) {
                // A read failure throws here, whereas Bukkit's YamlConfiguration.loadConfiguration
                // logs it and returns an empty configuration.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return new FileConfiguration(loaded instanceof Map ? (Map<Object, Object>) loaded : new LinkedHashMap<Object, Object>());
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try(Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    /** The map that holds the last key of the path, or null when the path leads through no map. */
    @SuppressWarnings("unchecked")
    private Map<Object, Object> section(String[] keys, boolean create) {
        Map<Object, Object> map = root;
        for(int i = 0; i < keys.length - 1; i++) {
            Object child = map.get(keys[i]);
            if(!(child instanceof Map)) {
                if(!create)
                    return null;
                child = new LinkedHashMap<Object, Object>();
                map.put(keys[i], child);
            }
            map = (Map<Object, Object>) child;
        }
        return map;
    }

    /**
     * A missing key gives null here; Bukkit would fall back to the configuration's defaults, which
     * this stub does not keep.
     */
    public Object get(String path) {
        String[] keys = path.split("\\.");
        Map<Object, Object> map = section(keys, false);
        return map == null ? null : map.get(keys[keys.length - 1]);
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** A null value removes the key. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> map = section(keys, value != null);
        if(value != null)
            map.put(keys[keys.length - 1], value);
        else if(map != null)
            map.remove(keys[keys.length - 1]);
    }
}
