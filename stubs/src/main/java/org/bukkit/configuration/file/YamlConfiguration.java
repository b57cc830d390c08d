// Stand-in for org.bukkit.configuration.file.YamlConfiguration (Paper API), over SnakeYAML:
// numbers come back as Integer, Long or Double as SnakeYAML reads them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    public void load(File file) throws IOException, InvalidConfigurationException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        Object root;
        try {
            root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception.getMessage(), exception);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        setValues(root == null ? Map.of() : (Map<?, ?>) root);
    }

    /** A missing file gives an empty configuration; other failures are logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (FileNotFoundException ignored) {
            // Empty, as on a server.
        } catch (IOException | InvalidConfigurationException exception) {
            Bukkit.getServer().log(Level.SEVERE, "Server", "Cannot load " + file, exception);
        }
        return configuration;
    }
}
