// Stand-in for org.bukkit.plugin.PluginManager (Paper API): loads plugins from plugin.yml,
// enables and disables them with their events, and calls @EventHandler methods by priority.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Adds one of the stand-in's own plugins, which have no jar. */
    public void addPlugin(String name, Plugin plugin) {
        plugin.init(server, name, Map.of(), null);
        plugins.put(name, plugin);
    }

    /** Loads a plugin jar, or a classes folder, by its plugin.yml; the plugin is not enabled yet. */
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException("Jar does not contain plugin.yml: " + file);
        }
        Map<?, ?> description;
        try (InputStream input = descriptionFile.openStream()) {
            description = new Yaml().load(input);
        }
        String name = String.valueOf(description.get("name"));
        // Each dependency must already have been loaded before this call; softdepend and
        // loadbefore are not read, and no load order is worked out as a server does.
        if (description.get("depend") instanceof List<?> depends) {
            for (Object depend : depends) {
                if (!plugins.containsKey(String.valueOf(depend))) {
                    throw new IllegalStateException("Unknown dependency " + depend + " of " + name);
                }
            }
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, options) -> permissionDefaults.put(String.valueOf(permission),
                    options instanceof Map<?, ?> values ? Objects.toString(values.get("default"), "op") : "op"));
        }
        Plugin plugin = (Plugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, description, loader);
        plugins.put(name, plugin);
        return plugin;
    }

    public List<Plugin> getPlugins() {
        return List.copyOf(plugins.values());
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** "op" for a permission no plugin declares, as on a server. */
    public String permissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.print("[INFO] Enabling " + plugin.getName());
        plugin.setEnabled(true);
        // Only RuntimeException and LinkageError are caught; a server catches any Throwable from
        // onEnable, so any other Error escapes from here.
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError error) {
            server.log(Level.SEVERE, "Server", "Error occurred while enabling " + plugin.getName(), error);
            disablePlugin(plugin);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.print("[INFO] Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (RuntimeException | LinkageError error) {
            server.log(Level.SEVERE, "Server", "Error occurred while disabling " + plugin.getName(), error);
        }
        plugin.setEnabled(false);
        // Fired after onDisable has run and the plugin is marked disabled, whereas Bukkit's plugin
        // loader fires PluginDisableEvent before calling onDisable.
        callEvent(new PluginDisableEvent(plugin));
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Registration(plugin, listener, method, annotation));
            }
        }
    }

    public void unregisterEvents(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    /** Handlers run by priority, LOWEST first, in registration order within one priority. */
    public void callEvent(Event event) {
        List<Registration> called = new ArrayList<>(handlers);
        called.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        // Handlers of a plugin that is not enabled still run here; a server's event dispatch skips
        // them.
        for (Registration handler : called) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                server.log(Level.SEVERE, handler.plugin().getName(),
                        "Could not pass event " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }
}
