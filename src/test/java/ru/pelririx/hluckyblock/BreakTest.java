/*
 * Breaks a sponge lucky block with the bundled three hits. A non-op is refused, and each hit by an
 * op lowers the count on the hologram. The last hit removes the block, its hologram and its head
 * stand, runs the actions and shows a dust particle.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

/**
 * Job 12: breaking a lucky block hit by hit.
 */
class BreakTest extends StandInTest {
    @Test
    void hitsCountDownOnTheHologramAndTheLastOneRunsTheActions() throws Exception {
        install("en");
        edit("blocks.yml", "chance: 0.5", "chance: 1.0");
        start();
        tick(1);
        World world = server.getWorld("world");
        Block block = luckyBlocks().get(0);
        TextDisplay hologram = world.getEntitiesByClass(TextDisplay.class).iterator().next();

        Player player = join("Alex", false);
        // Alex lacks permission, so the block stays a sponge and the hologram still shows 3.
        breakBlock(player, block);
        assertEquals(Material.SPONGE, block.getType());
        assertEquals(List.of("chat: [LuckyBlock] You don't have permission to break lucky blocks.",
                "sound: ENTITY_VILLAGER_NO 1.0 1.0"), player.received);
        assertEquals("Lucky Block\nHits left: 3", Server.plain(hologram.text()));

        Player admin = join("Steve", true);
        breakBlock(admin, block);
        assertEquals("Lucky Block\nHits left: 2", Server.plain(hologram.text()));
        breakBlock(admin, block);
        assertEquals("Lucky Block\nHits left: 1", Server.plain(hologram.text()));
        // Hits before the last send nothing to the player.
        assertTrue(admin.received.isEmpty());

        breakBlock(admin, block);
        assertEquals(Material.AIR, block.getType());
        assertTrue(world.getEntitiesByClass(TextDisplay.class).isEmpty());
        assertTrue(world.getEntitiesByClass(ArmorStand.class).isEmpty());
        assertTrue(admin.received.contains("chat: [LuckyBlock] Steve, you opened a lucky block!"));
        // The particle is printed at the block's own coordinates on y 65, one layer above the
        // grass at y 64.
        assertTrue(printed("[world] particle DUST x20 (DustOptions[color=#FDBE00, size=1.5]) at "
                + block.getX() + ".0 65.0 " + block.getZ() + ".0"));

        // An ordinary block in the zone breaks the vanilla way.
        Block grass = world.getBlockAt(block.getX(), 64, block.getZ());
        // The grass under the lucky block is not a lucky block, so the same break command turns it
        // to air the ordinary way.
        breakBlock(admin, grass);
        assertEquals(Material.AIR, grass.getType());
    }
}
