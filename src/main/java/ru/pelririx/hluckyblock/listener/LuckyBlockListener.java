/*
 * Turns block breaks inside the active lucky region into hits on lucky blocks. A break of a
 * configured block type there is always cancelled. Players without the break permission get the
 * no-permission actions. For everyone else, the block's health takes a hit: when the block is
 * destroyed it is removed and its actions run at its location, and otherwise its hologram is
 * refreshed.
 */
package ru.pelririx.hluckyblock.listener;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.actions.ActionExecutor;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hologram.ProviderHologramHook;
import ru.pelririx.hluckyblock.utils.LuckyBlockTask;

public class LuckyBlockListener implements Listener {
    private final Main plugin;
    private final Config config;
    private final ActionExecutor actionExecutor;

    public LuckyBlockListener(final Main plugin, final Config config, final ActionExecutor actionExecutor) {
        this.plugin = plugin;
        this.config = config;
        this.actionExecutor = actionExecutor;
    }

    /**
     * LOWEST priority runs this before handlers of higher priority, and ignoreCancelled skips
     * breaks that are already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBreak(final BlockBreakEvent event) {
        final LuckyBlockTask luckyBlockTask = this.plugin.runtime.luckyBlockManager.task;

        // Without a task no lucky region is active, so every break proceeds normally.
        if(luckyBlockTask == null) return;

        final Block block = event.getBlock();
        final Player player = event.getPlayer();

        if(!luckyBlockTask.isInLuckyRegion(block.getLocation()))
            return;

        final Material blockType = block.getType();
        final Config.BlockActionData actionData = this.config.blocksData.get(blockType);

        // Block types with no entry in blocksData are ordinary blocks and break as usual, even
        // inside the region.
        if(actionData == null) return;

        // Cancelled before the permission check, so a player without permission cannot break a
        // configured block in the region either.
        event.setCancelled(true);

        if(!player.hasPermission("hluckyblock.break")) {
            this.actionExecutor.execute(player, this.config.actions_noPermsForBreak, player.getLocation());
            return;
        }

        final Config.BlockHealth blockHealth = luckyBlockTask.getOrCreateHealth(block, actionData);
        // The boolean from damage() decides between removal with actions and a hologram refresh.
        final boolean destroyed = blockHealth.damage();

        if(destroyed) {
            final Location actionLocation = block.getLocation();

            luckyBlockTask.removeBlock(block, blockHealth);
            this.actionExecutor.execute(player, actionData.actions(), actionLocation);
            return;
        }

        this.updateHologram(
            actionData.hologram(),
            blockHealth,
            this.plugin.runtime.hologramProvider
        );
    }

    private void updateHologram(
        final List<String> hologramLines,
        final Config.BlockHealth blockHealth,
        final ProviderHologramHook providerHologramHook
    ) {
        // An empty hologram list in the config means there is nothing to update.
        if(hologramLines.isEmpty())
            return;

        // Example: with currentHealth 3, the line "Hits: {breakCount}" becomes "Hits: 3"; the
        // placeholder carries currentHealth, not a count of breaks.
        List<String> processedLines = hologramLines.stream()
            .map(line -> line.replace(
                "{breakCount}",
                String.valueOf(blockHealth.currentHealth)
            ))
            .toList();

        providerHologramHook.updateHologram(blockHealth.hologramId, processedLines);
    }
}
