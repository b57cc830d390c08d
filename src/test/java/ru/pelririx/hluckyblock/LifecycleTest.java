/*
 * Covers the placeholders, a player quitting and the plugin being disabled. Setup pushes the next
 * spawn ten minutes away, so only the first tick spawns. It replaces the first help line with a
 * title, an action bar and a bossbar that last 72000 ticks, then runs help as Steve so that all
 * three are active.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 14, 17 and 18: the placeholders, a player quitting and the plugin shutting down.
 */
class LifecycleTest extends StandInTest {
    private Player steve;

    @BeforeEach
    void startWithDisplays() throws Exception {
        install("en");
        // At 600000 ms the first tick spawns one block, and the next run stays far enough away for
        // the time-left check.
        edit("config.yml", "timeToSpawn: 50", "timeToSpawn: 600000");
        // Help shows a title, an action bar and a boss bar that refresh every 20 ticks for an hour.
        edit("actions.yml", "    - \"[MESSAGE] {prefix}<gold><bold>Commands:\"",
                "    - \"[TITLE] top <> sub && ticks: 72000\"\n    - \"[ACTIONBAR] bar && ticks: 72000\"\n"
                        + "    - \"[BOSSBAR] boss && ticks: 72000\"");
        start();
        steve = join("Steve", true);
        tick(1);
        console("sudo Steve hluckyblock help");
    }

    @Test
    void placeholdersCountBlocksAndTimeUntilTheNextRun() {
        console("papi parse Steve %hluckyblock_count%|%hluckyblock_timetospawn%|%hluckyblock_other%");
        String parsed = server.output.get(server.output.size() - 1);
        // An unknown placeholder stays untouched while spawning runs, and the time left must lie
        // between 590000 and 600000 ms.
        assertTrue(parsed.matches("1\\|\\d+\\|%hluckyblock_other%"), parsed);
        long left = Long.parseLong(parsed.split("\\|")[1]);
        assertTrue(left > 590_000 && left <= 600_000, parsed);

        console("hluckyblock stop");
        console("papi parse Steve %hluckyblock_count% %hluckyblock_timetospawn% %hluckyblock_other%");
        // After stop, all three placeholders parse to 0, including the unknown one.
        assertEquals("0 0 0", server.output.get(server.output.size() - 1));
    }

    @Test
    void quittingStopsThatPlayersRefreshesAndHidesTheBossBar() {
        tick(20);
        // 20 ticks give two titles: the first one and one refresh.
        assertEquals(2, steve.received.stream().filter(line -> line.startsWith("title: top")).count());
        // A refresh that faded in again would never let the title reach full opacity.
        assertEquals(Duration.ZERO, steve.titles.get(1).times().fadeIn());

        console("quit Steve");
        assertTrue(steve.received.contains("bossbar hidden: boss"));
        console("join Steve");
        int received = steve.received.size();
        // After rejoining, 60 ticks bring Steve nothing, so his refreshes ended when he quit.
        tick(60);
        assertEquals(received, steve.received.size());
    }

    @Test
    void disablingRemovesEverythingAndStopsAllTasks() {
        assertEquals(1, luckyBlocks().size());

        console("disable hLuckyBlock");

        assertTrue(luckyBlocks().isEmpty());
        assertTrue(server.getWorld("world").getEntities().isEmpty());
        assertTrue(steve.received.contains("bossbar hidden: boss"));
        int received = steve.received.size();
        // 600000 ms at 50 ms per tick is 12000 ticks, so 12001 ticks pass the time of the next
        // spawn, and still nothing spawns or reaches Steve.
        tick(12_001);
        assertEquals(received, steve.received.size());
        assertEquals(List.of(), luckyBlocks());
    }
}
