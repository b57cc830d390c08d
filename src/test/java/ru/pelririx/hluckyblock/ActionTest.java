/*
 * Checks the action lists from actions.yml that run when a lucky sponge is broken.
 * startWithSpongeActions rewrites the sponge list before the server starts. spawnAndBreak spawns
 * one block and breaks it as Steve, and the tests then compare what each player received with what
 * the server printed. The Vault test also disables and re-enables the Vault plugin between breaks,
 * so the economy hook has to detach and attach again.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.FireworkEffect;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Jobs 13 and 15: every action type, run for the player who broke a one-hit sponge, and the Vault
 * hook following the server.
 */
class ActionTest extends StandInTest {
    /**
     * Op player who breaks the block and whom the actions address as {player}. It is set only by
     * startWithSpongeActions.
     */
    private Player steve;

    private void startWithSpongeActions(String... actions) throws Exception {
        install("en");
        // A chance of 1.0 makes the sponge the block that spawns, and breakCount 1 opens a block
        // on its first hit.
        edit("blocks.yml", "chance: 0.5", "chance: 1.0");
        edit("blocks.yml", "breakCount: 3", "breakCount: 1");
        String text = Files.readString(data("actions.yml"));
        // The sponge list is cut out between the "    sponge:" and "    gold_block:" keys, so
        // gold_block must follow sponge in the bundled actions.yml. The rest of the file is kept
        // as it is.
        int from = text.indexOf("    sponge:");
        int to = text.indexOf("    gold_block:");
        StringBuilder list = new StringBuilder("    sponge:\n");
        for (String action : actions) {
            // Each action becomes a single-quoted YAML item in which a quote is doubled, so "it's"
            // is written as 'it''s'.
            list.append("      - '").append(action.replace("'", "''")).append("'\n");
        }
        Files.writeString(data("actions.yml"), text.substring(0, from) + list + text.substring(to));
        start();
        // Steve joins as an op so that he may break lucky blocks.
        steve = join("Steve", true);
    }

    private void spawnAndBreak() {
        // After install, timeToSpawn is 50 ms, so one tick runs the spawn task once and places the
        // sponge that gets broken.
        tick(1);
        breakBlock(steve, luckyBlocks().get(0));
    }

    @Test
    void everyActionTypeRunsAndFailuresAreSkipped() throws Exception {
        startWithSpongeActions(
            "[MESSAGE] {prefix}hello {player} %hluckyblock_count%",
            "[BROADCAST] <red>news from {player}",
            "[TITLE] Big && loud <> small && ticks: 40 && updating: false",
            "[ACTIONBAR] bar {player} && ticks: 40 && updating: false",
            "[BOSSBAR] boss && color: RED && style: NOTCHED_6 && ticks: 40 && updating: false",
            "[SOUND] sound: ENTITY_PLAYER_LEVELUP && volume: 99 && pitch: -1",
            "[PARTICLE] particle: CRIT_MAGIC && count: 5000",
            "[EFFECT] effect: ENDER_SIGNAL && radius: nope",
            "[FIREWORK] type: BURST && count: 2",
            "[CONSOLE] eco give {player} 7",
            "[PLAYER] execute: /hluckyblock stop",
            "[VAULT] action: give && count: 3",
            "[CLOSE]",
            "[NOPE] x",
            "[BOSSBAR] broken && color: PLAID",
            "[message] still runs");
        // Alex joins as a non-op, so of all the actions he should receive only the broadcast.
        Player alex = join("Alex", false);

        spawnAndBreak();

        // Only actions with visible output appear, in list order. Volume 99 arrives as 16.0 and
        // pitch -1 as 0.0. The [PLAYER] action runs /hluckyblock stop as Steve, which produces the
        // stop message. [NOPE] and the bossbar with the PLAID color are logged and skipped, and
        // the lower-case [message] still runs after them.
        assertEquals(List.of("chat: [LuckyBlock] hello Steve 0", "chat: news from Steve", "title: Big && loud / small",
                "actionbar: bar Steve", "bossbar: boss", "sound: ENTITY_PLAYER_LEVELUP 16.0 0.0",
                "chat: [LuckyBlock] Lucky block spawning stopped.", "inventory closed", "chat: still runs"), steve.received);
        assertEquals(List.of("chat: news from Steve"), alex.received);
        assertTrue(printed("[console] news from Steve"));
        BossBar bar = steve.bossBars.iterator().next();
        assertEquals(BossBar.Color.RED, bar.color());
        assertEquals(BossBar.Overlay.NOTCHED_6, bar.overlay());
        // The requested 5000 particles print as x1000, and the name CRIT_MAGIC comes out as
        // ENCHANTED_HIT.
        assertTrue(printed("particle ENCHANTED_HIT x1000"));
        // The unparsable radius "nope" falls back to 5.
        assertTrue(printed("effect ENDER_SIGNAL (data 0, radius 5)"));
        List<Firework> fireworks = List.copyOf(server.getWorld("world").getEntitiesByClass(Firework.class));
        assertEquals(2, fireworks.size());
        assertEquals(FireworkEffect.Type.BURST, fireworks.get(0).getFireworkMeta().getEffects().get(0).type());
        assertTrue(printed("[economy] deposit 7.0 for Steve: balance 7.0"));
        // Balances add up across both paths: the console eco give of 7 plus the Vault give of 3
        // gives 10.0.
        assertTrue(printed("[economy] deposit 3.0 for Steve: balance 10.0"));
        assertTrue(printed("Неизвестный тип действия: [NOPE]"));
        assertTrue(printed("Не удалось выполнить действие [BOSSBAR]"));

        // The bossbar was given 40 ticks, so after 40 more ticks it is hidden.
        tick(40);
        assertTrue(steve.received.contains("bossbar hidden: boss"));
    }

    @Test
    void vaultActionsFollowTheEconomy() throws Exception {
        startWithSpongeActions(
            "[VAULT] action: give && count: 50",
            "[VAULT] action: set && count: 30",
            "[VAULT] action: take && count: 100",
            "[VAULT] action: clear",
            "[VAULT] action: clear",
            "[CONSOLE] eco give {player} 5",
            "[CONSOLE] eco give Alex 5",
            "[CONSOLE] eco give {player} -5");

        spawnAndBreak();
        assertTrue(printed("[economy] deposit 50.0 for Steve: balance 50.0"));
        assertTrue(printed("[economy] withdraw 20.0 for Steve: balance 30.0"));
        // Set to 30 from 50 withdraws 20. Taking 100 from 30 fails and is logged, leaving 30, and
        // the first clear then withdraws those 30.
        assertTrue(printed("Не удалось выполнить действие Vault для игрока Steve"));
        assertTrue(printed("[economy] withdraw 30.0 for Steve: balance 0.0"));
        assertTrue(printed("[economy] deposit 5.0 for Steve: balance 5.0"));
        // These counts pin down the economy and unknown-command lines of the first run, so the
        // later runs can be measured against them.
        assertEquals(5, count("[economy]"));
        assertEquals(2, count("[console] Unknown command"));

        // With Vault disabled, the five Vault actions produce a single skip warning and no economy
        // line. All three eco console lines now end as unknown commands, so that count goes from 2
        // to 5.
        console("disable Vault");
        spawnAndBreak();
        assertEquals(1, count("Действие Vault пропущено: провайдер экономики недоступен"));
        assertEquals(5, count("[economy]"));
        assertEquals(5, count("[console] Unknown command"));

        // Once Vault is enabled again the hook reattaches: the give of 50 lands on the balance of
        // 0 left by clear, and no new skip warning appears.
        console("enable Vault");
        spawnAndBreak();
        assertTrue(printed("[economy] deposit 50.0 for Steve: balance 50.0"));
        assertEquals(1, count("Действие Vault пропущено"));
    }
}
