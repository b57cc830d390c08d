/*
 * Base class for the plugin tests. Each test gets a temporary folder as the server root and writes
 * the plugin files under plugins/hLuckyBlock. Launcher boots the server with target/classes as the
 * plugin, and the tests drive it through console lines and scheduler ticks. Helpers search the
 * printed output and scan the bundled zone for lucky blocks, and the server is shut down after
 * every test.
 */
package ru.pelririx.hluckyblock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * Loads the plugin from target/classes into the stand-in server, as the server loads a jar, and
 * drives it through console lines and ticks.
 */
abstract class StandInTest {
    static final File PLUGIN = new File("target/classes");
    /**
     * Materials that luckyBlocks and the tests treat as lucky blocks.
     */
    static final List<Material> LUCKY = List.of(Material.SPONGE, Material.GOLD_BLOCK, Material.DIAMOND_BLOCK);

    @TempDir
    Path folder;
    /**
     * Set by start, or by a test that boots the server itself; stop shuts it down.
     */
    Server server;

    Path data(String name) {
        return folder.resolve("plugins/hLuckyBlock").resolve(name);
    }

    /** Writes .locale and that language's four files, with timeToSpawn 50 ms (one tick). */
    void install(String locale) throws IOException {
        Files.createDirectories(data(""));
        // .locale holds the chosen language, so start skips the first-start choice of locale.
        Files.writeString(data(".locale"), locale);
        for (String name : List.of("config.yml", "blocks.yml", "actions.yml", "messages.yml")) {
            Files.copy(PLUGIN.toPath().resolve("locale/" + locale + "/" + name), data(name));
        }
        // Dropping timeToSpawn from 10000 to 50 ms makes each tick of 50 ms run a spawn.
        edit("config.yml", "timeToSpawn: 10000", "timeToSpawn: 50");
    }

    void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(data(file), StandardCharsets.UTF_8);
        // Throwing when the text is missing keeps a test from running silently on an unchanged
        // file; every match of the text is replaced.
        if (!text.contains(from)) {
            throw new IllegalArgumentException(from + " is not in " + file);
        }
        Files.writeString(data(file), text.replace(from, to), StandardCharsets.UTF_8);
    }

    Server start() {
        // Passing PLUGIN makes boot load and enable the plugin as well.
        server = Launcher.boot(folder.toFile(), PLUGIN);
        return server;
    }

    Plugin plugin() {
        return server.getPluginManager().getPlugin("hLuckyBlock");
    }

    void console(String line) {
        Launcher.console(server, line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each call advances the scheduler by exactly one tick.
            server.getScheduler().tick();
        }
    }

    Player join(String name, boolean op) {
        console("join " + name);
        if (op) {
            // Being op is what grants the permissions to break blocks and run commands in these
            // tests.
            console("op " + name);
        }
        return server.players.get(name);
    }

    boolean printed(String text) {
        synchronized (server.output) {
            // Matches by substring, so any fragment of an output line counts as printed.
            return server.output.stream().anyMatch(line -> line.contains(text));
        }
    }

    long count(String text) {
        synchronized (server.output) {
            return server.output.stream().filter(line -> line.contains(text)).count();
        }
    }

    /** Lucky materials on the layers y 64 to 70 of the bundled zone, -8..8 on x and z. */
    List<Block> luckyBlocks() {
        List<Block> found = new ArrayList<>();
        for (int x = -8; x <= 8; x++) {
            for (int y = 64; y <= 70; y++) {
                // Scans 17 by 7 by 17 blocks, which is 2023 in all; lucky blocks outside x and z
                // -8..8 or y 64..70 are not found.
                for (int z = -8; z <= 8; z++) {
                    Block block = server.getWorld("world").getBlockAt(x, y, z);
                    if (LUCKY.contains(block.getType())) {
                        found.add(block);
                    }
                }
            }
        }
        return found;
    }

    void breakBlock(Player player, Block block) {
        // The server's break console line takes the player name followed by the block coordinates.
        console("break " + player.getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ());
    }

    @AfterEach
    void stop() {
        // server is null when a test fails before anything booted.
        if (server != null) {
            server.shutdown();
        }
    }
}
