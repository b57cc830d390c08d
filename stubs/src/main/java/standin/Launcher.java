// Stand-in server's start: boots a server in the current folder with the world "world" and the
// stand-in plugins PlaceholderAPI, Vault, WorldEdit and WorldGuard, loads and enables each plugin
// jar named on the command line, ticks 20 times a second and reads console lines until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Launcher {
    public static void main(String[] args) throws InterruptedException {
        Server server = boot(new File("."), Arrays.stream(args).map(File::new).toArray(File[]::new));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of the input stops the server as well.
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equalsIgnoreCase("stop")) {
                    server.shutdown();
                    return;
                }
                console(server, line);
            }
            server.getScheduler().tick();
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0L, (nextTick - System.nanoTime()) / 1_000_000L));
        }
    }

    public static Server boot(File folder, File... pluginFiles) {
        Server server = new Server(folder);
        PluginManager plugins = server.getPluginManager();
        plugins.addPlugin("PlaceholderAPI", new JavaPlugin() {
        });
        plugins.addPlugin("Vault", new JavaPlugin() {
            @Override
            public void onEnable() {
                getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this);
            }
        });
        plugins.addPlugin("WorldEdit", new JavaPlugin() {
        });
        plugins.addPlugin("WorldGuard", new JavaPlugin() {
        });
        for (File file : pluginFiles) {
            try {
                plugins.loadPlugin(file);
            } catch (Exception exception) {
                server.log(Level.SEVERE, "Server", "Could not load " + file, exception);
            }
        }
        plugins.getPlugins().forEach(plugins::enablePlugin);
        server.print("Done! The console takes server commands and: join, op, quit, sudo, break, tab,"
                + " disable, enable, papi parse, rg define, stop");
        return server;
    }

    /** One console line: what players and other plugins would do, else a server command. */
    public static void console(Server server, String line) {
        String[] words = line.trim().split(" +");
        String rest = words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 2, words.length)) : "";
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "" -> {
                }
                case "join" -> {
                    Player player = server.players.computeIfAbsent(words[1], Player::new);
                    player.teleport(new org.bukkit.Location(server.getWorld("world"), 0.5, World.GROUND_Y + 1, 0.5));
                    player.setOnline(true);
                    server.print(player.getName() + " joined the game");
                }
                case "op" -> {
                    server.players.computeIfAbsent(words[1], Player::new).setOp(true);
                    server.print("Made " + words[1] + " a server operator");
                }
                case "quit" -> {
                    Player player = online(server, words[1]);
                    server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    player.setOnline(false);
                    server.print(player.getName() + " left the game");
                }
                case "sudo" -> online(server, words[1]).performCommand(rest.replaceFirst("^/", ""));
                case "break" -> {
                    Player player = online(server, words[1]);
                    Block block = server.getWorld("world").getBlockAt(
                            Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    BlockBreakEvent event = new BlockBreakEvent(block, player);
                    server.getPluginManager().callEvent(event);
                    if (event.isCancelled()) {
                        server.print("[world] break by " + player.getName() + " was cancelled");
                    } else {
                        // When nothing cancels the break, the block just becomes air; no items or
                        // experience drop, unlike on a Paper server.
                        block.setType(org.bukkit.Material.AIR, true);
                    }
                }
                case "tab" -> {
                    Player player = online(server, words[1]);
                    String[] typed = rest.replaceFirst("^/", "").split(" ", -1);
                    PluginCommand command = server.getPluginCommand(typed[0].toLowerCase(Locale.ROOT));
                    List<String> completions = command == null ? List.of()
                            : command.tabComplete(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                    server.print("[" + player.getName() + "] tab: " + completions);
                }
                case "disable", "enable" -> {
                    Plugin plugin = server.getPluginManager().getPlugin(words[1]);
                    if (words[0].equalsIgnoreCase("disable")) {
                        server.getPluginManager().disablePlugin(plugin);
                    } else {
                        server.getPluginManager().enablePlugin(plugin);
                    }
                }
                case "papi" -> server.print(PlaceholderAPI.setPlaceholders(online(server, words[2]),
                        String.join(" ", Arrays.copyOfRange(words, 3, words.length))));
                case "rg" -> {
                    World world = server.getWorld("world");
                    int[] at = Arrays.stream(words, 3, 9).mapToInt(Integer::parseInt).toArray();
                    WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world))
                            .addRegion(new ProtectedRegion(words[2], BlockVector3.at(at[0], at[1], at[2]),
                                    BlockVector3.at(at[3], at[4], at[5])));
                    server.print("Region " + words[2] + " defined in " + world.getName());
                }
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
            }
        } catch (RuntimeException exception) {
            server.print("Cannot run \"" + line + "\": " + exception);
        }
    }

    private static Player online(Server server, String name) {
        Player player = server.players.get(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
