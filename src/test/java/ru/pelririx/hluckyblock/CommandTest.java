/*
 * Runs the /hluckyblock subcommands against a server started with the English files, where each
 * tick spawns one block. Commands go in as console lines, with sudo to run them as a player.
 * Results are read from the printed console output and from each player's received lines.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 9: /hluckyblock help, reload, start, stop, restore and tab completion.
 */
class CommandTest extends StandInTest {
    /**
     * Each test starts with the English files installed and the plugin already running.
     */
    @BeforeEach
    void startEnglish() throws Exception {
        install("en");
        start();
    }

    @Test
    void helpGoesToConsoleAsMessagesAndToPlayersAsActions() {
        // With no subcommand, the console gets the help as plain printed lines.
        console("hluckyblock");
        assertTrue(printed("[console] hluckyblock restore - remove all lucky blocks"));

        Player admin = join("Steve", true);
        // An unknown subcommand from an op shows the help, including a status line with the block
        // count and the time until the next spawn.
        console("sudo Steve hluckyblock what");
        assertTrue(admin.received.contains("chat: /hluckyblock restore - remove all lucky blocks"));
        assertTrue(admin.received.stream().anyMatch(line -> line.matches("chat: Blocks: 0 \\| Next spawn in: \\d+")));

        Player player = join("Alex", false);
        // A non-op is refused and then shown the usage line.
        console("sudo Alex hluckyblock reload");
        assertEquals(List.of("chat: [LuckyBlock] You don't have permission to do that.",
                "chat: /hluckyblock [reload|start|stop|restore]"), player.received);
    }

    @Test
    void reloadRereadsFilesClearsBlocksAndRestartsTheTask() throws Exception {
        // At one spawn per tick, three ticks give three blocks.
        tick(3);
        List<Block> spawned = luckyBlocks();
        assertEquals(3, spawned.size());
        edit("messages.yml", "Configuration reloaded.", "Reloaded again.");
        // The count limit drops from 5 to 1, so five ticks after reload show whether the new
        // config.yml was read: only one block spawns.
        edit("config.yml", "count: 5", "count: 1");

        console("hluckyblock reload");

        assertTrue(luckyBlocks().isEmpty());
        // Reload removes the spawned blocks together with every entity they brought.
        assertTrue(server.getWorld("world").getEntities().isEmpty());
        assertTrue(printed("[console] [LuckyBlock] Reloaded again."));
        tick(5);
        assertEquals(1, luckyBlocks().size());
    }

    @Test
    void stopAndStartSwitchTheSpawnTask() {
        console("hluckyblock stop");
        assertTrue(printed("[console] [LuckyBlock] Lucky block spawning stopped."));
        // A second stop only reports that spawning is not running, and five ticks then spawn
        // nothing.
        console("hluckyblock stop");
        assertTrue(printed("[console] [LuckyBlock] Spawning is not running."));
        tick(5);
        assertTrue(luckyBlocks().isEmpty());

        console("hluckyblock start");
        assertTrue(printed("[console] [LuckyBlock] Lucky block spawning started."));
        console("hluckyblock start");
        assertTrue(printed("[console] [LuckyBlock] Spawning is already running."));
        // After start, each tick spawns again: two ticks give two blocks.
        tick(2);
        assertEquals(2, luckyBlocks().size());
    }

    @Test
    void restoreRemovesBlocksHologramsAndHeads() {
        tick(4);
        assertEquals(4, server.getWorld("world").getEntitiesByClass(TextDisplay.class).size());
        assertEquals(4, server.getWorld("world").getEntitiesByClass(ArmorStand.class).size());

        console("hluckyblock restore");

        assertTrue(luckyBlocks().isEmpty());
        assertTrue(server.getWorld("world").getEntities().isEmpty());
        assertTrue(printed("[console] [LuckyBlock] All lucky blocks removed."));
        // Restore removes only the lucky blocks; the ground at y 64 stays grass.
        assertEquals(Material.GRASS_BLOCK, server.getWorld("world").getBlockAt(0, 64, 0).getType());
    }

    @Test
    void tabCompletesSubcommandsForAdminsOnly() {
        PluginCommand command = plugin().getCommand("hluckyblock");
        Player admin = join("Steve", true);
        Player player = join("Alex", false);

        // Completion matches by prefix regardless of case, so "RE" gives reload and restore. Only
        // the first argument completes, and non-ops get an empty list.
        assertEquals(List.of("reload", "restore"), command.tabComplete(admin, "hluckyblock", new String[] {"RE"}));
        assertEquals(List.of("reload", "start", "stop", "restore"), command.tabComplete(admin, "hluckyblock", new String[] {""}));
        assertEquals(List.of(), command.tabComplete(admin, "hluckyblock", new String[] {"stop", ""}));
        assertEquals(List.of(), command.tabComplete(player, "hluckyblock", new String[] {""}));
        // Completion through the server's own tab line gives the same result and prints no error.
        console("tab Steve hluckyblock st");
        assertTrue(printed("[Steve] tab: [start, stop]"));
        assertFalse(printed("Cannot run"));
    }
}
