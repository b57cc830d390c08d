// Stand-in for org.bukkit.plugin.Plugin (Paper API): a loaded plugin with its plugin.yml, data
// folder plugins/<name>/, commands, logger and resources from its own jar.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class Plugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private String name;
    private Server server;
    private File dataFolder;
    private URLClassLoader classLoader;
    private boolean enabled;

    /** Called by the PluginManager once, before the plugin is enabled. */
    void init(Server server, String name, Map<?, ?> description, URLClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.classLoader = classLoader;
        this.dataFolder = new File(new File(server.folder, "plugins"), name);
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((command, options) -> commands.put(String.valueOf(command).toLowerCase(), new PluginCommand(
                    options instanceof Map<?, ?> values ? Objects.toString(values.get("usage"), "") : "", this)));
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // The raw message is passed on, so {0}-style parameters of a log call are never
                // filled in as a server's formatter would.
                server.log(record.getLevel(), name, record.getMessage(), record.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only names declared in plugin.yml match, case-insensitively; unlike JavaPlugin, aliases and
     * the pluginname:command form give null.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Looks only in the plugin's own jar or folder. */
    public InputStream getResource(String path) {
        try {
            URL url = classLoader == null ? null : classLoader.findResource(path);
            return url == null ? null : url.openStream();
        } catch (IOException exception) {
            return null;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
