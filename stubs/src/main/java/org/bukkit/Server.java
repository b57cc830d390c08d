// Stand-in for org.bukkit.Server (Paper API): an in-memory server with one flat world, online
// players, plugins, a tick scheduler, services and a console; it prints each line a player
// receives and each change made to the world, so a run can be read.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here, not an interface as in Bukkit; building one makes it the server that Bukkit
 * answers with.
 */
public class Server implements ForwardingAudience {
    public final File folder;
    /** Every line printed, in order, for tests to read. */
    public final List<String> output = new ArrayList<>();
    /** Every player that has joined once, by name; only the online ones are in getOnlinePlayers. */
    public final Map<String, Player> players = new LinkedHashMap<>();

    /**
     * The primary thread is simply whichever thread constructed this server.
     */
    private final Thread primaryThread = Thread.currentThread();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        worlds.put("world", new World("world", this));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void print(String line) {
        synchronized (output) {
            output.add(line);
        }
        System.out.println(line);
    }

    public void log(Level level, String source, String message, Throwable thrown) {
        print("[" + level.getName() + "] [" + source + "] " + message);
        // Each cause prints as one line by toString; no stack frames are printed.
        for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
            print("    " + (cause == thrown ? "" : "caused by: ") + cause);
        }
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Entity getEntity(UUID id) {
        for (World world : worlds.values()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(id)) {
                    return entity;
                }
            }
        }
        return null;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Broadcasts reach every online player and the console. */
    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> audiences = new ArrayList<>(getOnlinePlayers());
        audiences.add(console);
        return audiences;
    }

    public PluginCommand getPluginCommand(String label) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(label) : null;
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    /**
     * Only disables plugins, in reverse of getPlugins order; worlds are not saved and players are
     * not kicked.
     */
    public void shutdown() {
        print("Stopping server");
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }
}
