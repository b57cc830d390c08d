/*
 * Checks spawning: a cuboid whose corners are given high first, the count limit under STOP_SPAWN
 * and DELETE_ALL, the surface and distance rules, and a WorldGuard region zone that appears, goes
 * away and returns. It also checks recovery of blocks and holograms already in the world when the
 * plugin enables. Most tests install the English files, edit config.yml or blocks.yml, then start
 * and tick. The recovery test boots the server without the plugin so it can place leftovers first.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import ru.pelririx.hluckyblock.hologram.VanillaHologramHook;
import standin.Launcher;

/**
 * Jobs 10, 11 and 16: spawning in a cuboid or a WorldGuard region, and recovery of blocks left by
 * an earlier run.
 */
class SpawnTest extends StandInTest {
    /**
     * Key that marks head armor stands; the recovery test tags its leftover stand with it.
     */
    private static final NamespacedKey HEAD = new NamespacedKey("hluckyblock", "lucky-head");

    @Test
    void spawnsInACuboidGivenHighCornerFirstWithHologramAndHead() throws Exception {
        install("en");
        // pos1 is the high corner and pos2 the low one, so between has to sort them into x 0..1, y
        // 65..70 and z 0..1, which is four columns.
        edit("config.yml", "pos1: {x: -8, y: 65, z: -8}", "pos1: {x: 1, y: 70, z: 1}");
        edit("config.yml", "pos2: {x: 8, y: 70, z: 8}", "pos2: {x: 0, y: 65, z: 0}");
        // A distance of 0 lets neighbouring columns all hold blocks.
        edit("config.yml", "minimumDistance: 3", "minimumDistance: 0");
        edit("blocks.yml", "chance: 0.5", "chance: 1.0");
        start();
        tick(1);

        Block block = luckyBlocks().get(0);
        assertEquals(Material.SPONGE, block.getType());
        // The block sits on the lowest layer, y 65, just above the grass at y 64.
        assertEquals(65, block.getY());
        World world = block.getWorld();
        TextDisplay hologram = world.getEntitiesByClass(TextDisplay.class).iterator().next();
        // The hologram is centred on the block at +0.5 on x and z and raised 1.5, which matches
        // hologramY 1.5 in blocks.yml.
        assertEquals(block.getLocation().add(0.5, 1.5, 0.5), hologram.getLocation());
        assertEquals("Lucky Block\nHits left: 3", Server.plain(hologram.text()));
        ArmorStand stand = world.getEntitiesByClass(ArmorStand.class).iterator().next();
        // The head stand is centred the same way and stands 1.25 below the block's corner.
        assertEquals(block.getLocation().add(0.5, -1.25, 0.5), stand.getLocation());
        assertTrue(stand.getPersistentDataContainer().has(HEAD, PersistentDataType.BYTE));
        ItemStack head = stand.getEquipment().getHelmet();
        ProfileProperty texture = ((SkullMeta) head.getItemMeta()).getPlayerProfile().getProperties().iterator().next();
        assertEquals("textures", texture.getName());
        // The skull texture comes from the value written in blocks.yml.
        assertTrue(Files.readString(data("blocks.yml")).contains(texture.getValue()));

        // Both corners are inclusive on every axis, so all four columns fill up and take hits.
        tick(40);
        // 40 ticks fill all four columns of the 2 by 2 zone, so the count stops at four.
        assertEquals(4, luckyBlocks().size());
        Player player = join("Steve", true);
        luckyBlocks().forEach(lucky -> breakBlock(player, lucky));
        // One hit each leaves all four blocks standing under the three-hit default.
        assertEquals(4, luckyBlocks().size());
        // Across all four spawns, the XSkull warning is logged only once.
        assertEquals(1, count("Ошибка XSkull; используется резервный профиль"));
    }

    @Test
    void limitStopsSpawningOrDeletesAll() throws Exception {
        install("en");
        edit("config.yml", "count: 5", "count: 2");
        start();
        // Under STOP_SPAWN, six ticks stop at the limit of two blocks.
        tick(6);
        assertEquals(2, luckyBlocks().size());
        // Shutting down keeps the blocks in the world, so the next start finds them again.
        server.shutdown();

        edit("config.yml", "STOP_SPAWN", "DELETE_ALL");
        start();
        tick(2);
        assertEquals(2, luckyBlocks().size());
        tick(1);
        // The two blocks from the earlier run remain for two ticks; on the third tick, DELETE_ALL
        // clears them and all their entities.
        assertTrue(luckyBlocks().isEmpty());
        assertTrue(server.getWorld("world").getEntities().isEmpty());
    }

    @Test
    void surfaceRulesWeightedPickAndMinimumDistance() throws Exception {
        install("en");
        // Leaves, a chain and a pane matching GLASS* are blocked supports, so nothing spawns there.
        edit("config.yml", "pos2: {x: 8, y: 70, z: 8}", "pos2: {x: 2, y: 70, z: -8}");
        edit("blocks.yml", "chance: 0.5", "chance: 0.0");
        edit("blocks.yml", "chance: 0.3", "chance: 0.0");
        // Only the third chance, 0.2, becomes 1.0, and the other two become 0.0, so every spawn is
        // a diamond block.
        edit("blocks.yml", "chance: 0.2", "chance: 1.0");
        start();
        World world = server.getWorld("world");
        Material[] supports = {Material.OAK_LEAVES, Material.GLASS_PANE, Material.CHAIN};
        for (int x = -8; x <= 2; x++) {
            // (x + 9) % 3 cycles through the supports: x -8 gives GLASS_PANE, -7 gives CHAIN and
            // -6 gives OAK_LEAVES, so every column in the row stands on one of them.
            world.setType(x, 64, -8, supports[(x + 9) % 3]);
        }
        tick(40);
        assertTrue(luckyBlocks().isEmpty());
        server.shutdown();

        // Off the surface rule the zone's lowest layer is used; the chances left no other block.
        edit("config.yml", "onlyOnSolidSurface: true", "onlyOnSolidSurface: false");
        // Raising pos1 to y 67 makes y 67 the lowest layer of the zone, so blocks spawn there
        // without support.
        edit("config.yml", "pos1: {x: -8, y: 65, z: -8}", "pos1: {x: -8, y: 67, z: -8}");
        start();
        tick(40);
        List<Block> spawned = luckyBlocks();
        // All blocks lie in the one row at z -8, so the pair check needs x to differ by more than
        // 3 to satisfy minimumDistance 3.
        assertTrue(spawned.size() >= 2);
        for (Block block : spawned) {
            assertEquals(Material.DIAMOND_BLOCK, block.getType());
            assertEquals(67, block.getY());
            for (Block other : spawned) {
                assertTrue(block == other || Math.abs(block.getX() - other.getX()) > 3
                        || Math.abs(block.getZ() - other.getZ()) > 3);
            }
        }
    }

    @Test
    void regionZoneFollowsWorldGuard() throws Exception {
        install("en");
        // The region is not defined yet, so five ticks spawn nothing and log the warning only
        // once.
        edit("config.yml", "mode: CUBOID", "mode: REGION");
        start();
        tick(5);
        assertTrue(luckyBlocks().isEmpty());
        assertEquals(1, count("Регион WorldGuard недоступен: luckyzone"));

        // The region covers x and z from 20 to 24 at y 65; it is defined as LuckyZone and the
        // configured luckyzone still finds it.
        console("rg define LuckyZone 20 65 20 24 65 24");
        tick(1);
        World world = server.getWorld("world");
        assertEquals(1, world.getEntitiesByClass(TextDisplay.class).size());
        Location at = world.getEntitiesByClass(TextDisplay.class).iterator().next().getLocation();
        // The block lies outside the -8..8 range that luckyBlocks scans, so it is looked up from
        // its hologram's column instead.
        Block block = world.getBlockAt(at.getBlockX(), 65, at.getBlockZ());
        assertTrue(at.getBlockX() >= 20 && at.getBlockX() <= 24 && at.getBlockZ() >= 20 && at.getBlockZ() <= 24);

        console("disable WorldGuard");
        tick(3);
        // Disabling WorldGuard logs its warning once over three ticks and leaves the existing
        // block and hologram in place; the block can still be broken.
        assertEquals(1, count("Для режима REGION необходимы включённые WorldEdit и WorldGuard"));
        assertEquals(1, world.getEntitiesByClass(TextDisplay.class).size());
        Player player = join("Steve", true);
        Material type = block.getType();
        breakBlock(player, block);
        assertEquals(Material.AIR, block.getType());

        console("enable WorldGuard");
        tick(1);
        // One tick after WorldGuard returns, a new block spawns in the region with one hologram
        // over a lucky material.
        assertTrue(LUCKY.contains(type));
        List<TextDisplay> holograms = List.copyOf(world.getEntitiesByClass(TextDisplay.class));
        assertEquals(1, holograms.size());
        Location now = holograms.get(0).getLocation();
        assertTrue(LUCKY.contains(world.getBlockAt(now.getBlockX(), 65, now.getBlockZ()).getType()));
    }

    @Test
    void recoversBlocksOfAnEarlierRunAndDropsChangedOnes() throws Exception {
        install("en");
        // The server boots without the plugin, so leftovers can be placed first. A gold block with
        // its head stand at the same offsets a spawn uses, a sponge without a stand, and a
        // hologram far off the zone carrying a hologram-id tag.
        server = Launcher.boot(folder.toFile());
        World world = server.getWorld("world");
        world.setType(2, 65, 2, Material.GOLD_BLOCK);
        world.spawn(new Location(world, 2.5, 63.75, 2.5), ArmorStand.class,
                stand -> stand.getPersistentDataContainer().set(HEAD, PersistentDataType.BYTE, (byte) 1));
        world.setType(-4, 65, -4, Material.SPONGE);
        TextDisplay orphan = world.spawn(new Location(world, 30, 70, 30), TextDisplay.class,
                display -> display.getPersistentDataContainer().set(new NamespacedKey("hluckyblock", "hologram-id"),
                        PersistentDataType.STRING, "hluckyblock_GOLD_BLOCK_old"));

        // The plugin is loaded but not enabled, so a hologram can be created through its own hook
        // before recovery runs.
        Main plugin = (Main) server.getPluginManager().loadPlugin(PLUGIN);
        // A hologram of an earlier run whose name lacks the plugin's prefix is an orphan too.
        new VanillaHologramHook(plugin).createHologram("plain", new Location(world, 20, 65, 20), List.of("old"));
        server.getPluginManager().enablePlugin(plugin);

        // The tagged hologram is gone, and both leftover blocks are back with one hologram and one
        // head stand each, including the gold one's hologram 1.5 above it.
        assertFalse(orphan.isValid());
        List<TextDisplay> holograms = List.copyOf(world.getEntitiesByClass(TextDisplay.class));
        assertEquals(2, holograms.size());
        assertTrue(holograms.stream().anyMatch(display -> display.getLocation().equals(new Location(world, 2.5, 66.5, 2.5))));
        assertEquals(2, world.getEntitiesByClass(ArmorStand.class).size());
        console("papi parse " + join("Steve", true).getName() + " count=%hluckyblock_count%");
        assertTrue(printed("count=2"));

        // Once the gold block is turned to stone, one tick is enough to drop it and its hologram
        // at column 2, 2.
        world.setType(2, 65, 2, Material.STONE);
        tick(1);
        assertEquals(2, luckyBlocks().size());
        assertTrue(world.getEntitiesByClass(TextDisplay.class).stream()
                .noneMatch(display -> display.getLocation().getBlockX() == 2 && display.getLocation().getBlockZ() == 2));
    }
}
