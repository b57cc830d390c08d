/*
 * Shows boss bars, action bars and titles to players and keeps each one on screen for a set number
 * of ticks. The three public handle methods split the raw action text into display text and
 * parameters, then pass a per-target callback to ActionTargets.players. Each show method cancels
 * that player's previous tasks of the same kind, sends the display, and can start a
 * once-per-second timer that re-renders the text. It also schedules an expiry task that stops the
 * timer. Every scheduled task and boss bar is kept in a map keyed by player UUID, so clearPlayer
 * and shutdown can cancel and hide them.
 */
package ru.pelririx.hluckyblock.actions;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.utils.MMSupport;

final class DisplayActionExecutor {
    /**
     * Fade-in, stay and fade-out are 2 seconds each. The 1-second refresh re-sends the title
     * before its stay runs out, so it stays up until the expiry stops refreshing. Each re-send
     * starts the fade-in again, so the refresh sends it without one.
     */
    private static final Title.Times TITLE_TIMES = Title.Times.times(Duration.ofSeconds(2), Duration.ofSeconds(2), Duration.ofSeconds(2));
    private static final Title.Times REFRESH_TITLE_TIMES = Title.Times.times(Duration.ZERO, TITLE_TIMES.stay(), TITLE_TIMES.fadeOut());

    private final Main plugin;
    /**
     * Each display kind has two maps, one for the refresh timer and one for the expiry task, and
     * each holds at most one task per player because every show call cancels the old entries
     * before adding new ones.
     */
    private final Map<UUID, BukkitTask> titleTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> titleExpiryTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> actionBarTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> actionBarExpiryTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> bossBarTasks = new HashMap<>();
    private final Map<UUID, BukkitTask> bossBarExpiryTasks = new HashMap<>();
    /**
     * Holds the boss bar currently shown to each player; the expiry task and refresh timer compare
     * against this entry to tell whether their bar has since been replaced.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    DisplayActionExecutor(Main plugin) {
        this.plugin = plugin;
    }

    void handleBossBar(Player player, String raw) {
        // The first " && " segment is the text; for "Boss && color=red && ticks=40" the text is
        // "Boss" and the rest is rejoined and handed to ActionParameters.parse.
        String[] parts = raw.split(" && ");
        String text = parts.length > 0 ? parts[0].trim() : "";
        Map<String, String> params = ActionParameters.parse(String.join(" && ", Arrays.copyOfRange(parts, 1, parts.length)));

        // valueOf needs an exact enum name after upper-casing, so "red" becomes RED; an unknown
        // name makes valueOf throw IllegalArgumentException.
        BossBar.Color color = BossBar.Color.valueOf(params.getOrDefault("color", "YELLOW").toUpperCase(Locale.ROOT));
        BossBar.Overlay style = BossBar.Overlay.valueOf(params.getOrDefault("style", "PROGRESS").toUpperCase(Locale.ROOT));
        // Defaults to 100 ticks, which is 5 seconds at 20 ticks per second, and passes 1 and 72000
        // (one hour) as the bounds.
        int ticks = ActionParameters.integer(params, "ticks", 100, 1, 72000);
        // parseBoolean yields true only for "true" in any case, so any other given value turns
        // refreshing off.
        boolean updating = Boolean.parseBoolean(params.getOrDefault("updating", "true"));

        ActionTargets.players(player, target -> showBossBar(target, text, color, style, ticks, updating));
    }

    void handleActionBar(Player player, String content) {
        String[] parts = content.split(" && ");
        String text = parts.length > 0 ? parts[0].trim() : "";
        Map<String, String> params = ActionParameters.parse(String.join(" && ", Arrays.copyOfRange(parts, 1, parts.length)));
        int ticks = ActionParameters.integer(params, "ticks", 100, 1, 72000);
        boolean updating = Boolean.parseBoolean(params.getOrDefault("updating", "true"));

        ActionTargets.players(player, target -> showActionBar(target, text, ticks, updating));
    }

    void handleTitle(Player player, String content) {
        // Title and subtitle are split on " <> " first, and parameters are read only from the
        // subtitle part: "Big <> small && ticks=40" gives title "Big", subtitle "small" and ticks
        // 40. Without " <> ", params stay empty and any " && " remains part of the title text.
        // Segments after the second are ignored.
        String[] parts = content.split(" <> ");
        String titleText = parts.length > 0 ? parts[0].trim() : "";
        String subtitleText = "";
        Map<String, String> params = Map.of();

        if (parts.length > 1) {
            String[] subtitleParts = parts[1].split(" && ");
            subtitleText = subtitleParts[0].trim();
            if (subtitleParts.length > 1) {
                params = ActionParameters.parse(String.join(" && ", Arrays.copyOfRange(subtitleParts, 1, subtitleParts.length)));
            }
        }

        int ticks = ActionParameters.integer(params, "ticks", 100, 1, 72000);
        boolean updating = Boolean.parseBoolean(params.getOrDefault("updating", "true"));
        // Copied into a variable that is never reassigned so the lambda can capture it.
        String finalSubtitle = subtitleText;
        ActionTargets.players(player, target -> showTitle(target, titleText, finalSubtitle, ticks, updating));
    }

    /**
     * Only the boss bar is hidden here; a title or action bar already sent is not removed, it
     * simply stops being re-sent.
     */
    void clearPlayer(Player player) {
        UUID playerId = player.getUniqueId();
        cancelTask(playerId, titleTasks);
        cancelTask(playerId, titleExpiryTasks);
        cancelTask(playerId, actionBarTasks);
        cancelTask(playerId, actionBarExpiryTasks);
        cancelTask(playerId, bossBarTasks);
        cancelTask(playerId, bossBarExpiryTasks);

        BossBar bossBar = bossBars.remove(playerId);
        if (bossBar != null) {
            player.hideBossBar(bossBar);
        }
    }

    void shutdown() {
        // Online players go through clearPlayer first so their boss bars get hidden; the cancelAll
        // calls then catch tasks left for players who are no longer online.
        Bukkit.getOnlinePlayers().forEach(this::clearPlayer);
        cancelAll(titleTasks);
        cancelAll(titleExpiryTasks);
        cancelAll(actionBarTasks);
        cancelAll(actionBarExpiryTasks);
        cancelAll(bossBarTasks);
        cancelAll(bossBarExpiryTasks);
        bossBars.clear();
    }

    private void showBossBar(Player player, String text, BossBar.Color color, BossBar.Overlay style, int ticks, boolean updating) {
        UUID playerId = player.getUniqueId();
        cancelTask(playerId, bossBarTasks);
        cancelTask(playerId, bossBarExpiryTasks);

        BossBar previous = bossBars.remove(playerId);
        if (previous != null) {
            player.hideBossBar(previous);
        }

        // Progress 1.0f draws the bar full.
        BossBar bossBar = BossBar.bossBar(component(text, player), 1.0f, color, style);
        bossBars.put(playerId, bossBar);
        player.showBossBar(bossBar);

        if (updating) {
            BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                // The identity check stops a timer from renaming a bar once a newer bar has
                // replaced it in the map. The text is re-rendered so placeholder values update.
                if (player.isOnline() && bossBars.get(playerId) == bossBar) {
                    bossBar.name(component(text, player));
                }
            }, 0L, 20L);
            bossBarTasks.put(playerId, task);
        }

        BukkitTask expiry = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The two-argument remove succeeds only while this exact bar is still mapped, so an
            // older expiry cannot hide a newer bar.
            if (bossBars.remove(playerId, bossBar)) {
                player.hideBossBar(bossBar);
                cancelTask(playerId, bossBarTasks);
            }
            bossBarExpiryTasks.remove(playerId);
        }, ticks);
        bossBarExpiryTasks.put(playerId, expiry);
    }

    private void showActionBar(Player player, String text, int ticks, boolean updating) {
        UUID playerId = player.getUniqueId();
        cancelTask(playerId, actionBarTasks);
        cancelTask(playerId, actionBarExpiryTasks);

        player.sendActionBar(component(text, player));

        if (updating) {
            // Delay 0 and period 20 re-send the action bar once per second until the expiry
            // cancels the timer. With updating off, the message is sent just once.
            BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                if (player.isOnline()) {
                    player.sendActionBar(component(text, player));
                }
            }, 0L, 20L);
            actionBarTasks.put(playerId, task);
        }

        // The expiry only stops refreshing and forgets itself; it sends nothing to clear the bar.
        BukkitTask expiry = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            cancelTask(playerId, actionBarTasks);
            actionBarExpiryTasks.remove(playerId);
        }, ticks);
        actionBarExpiryTasks.put(playerId, expiry);
    }

    private void showTitle(Player player, String titleText, String subtitleText, int ticks, boolean updating) {
        UUID playerId = player.getUniqueId();
        cancelTask(playerId, titleTasks);
        cancelTask(playerId, titleExpiryTasks);

        // The first send uses the full fade-in; with updating off, the title stays for the fixed 6
        // seconds of TITLE_TIMES whatever ticks is.
        sendTitle(player, titleText, subtitleText, TITLE_TIMES);

        if (updating) {
            BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                if (player.isOnline()) {
                    sendTitle(player, titleText, subtitleText, REFRESH_TITLE_TIMES);
                }
            }, 0L, 20L);
            titleTasks.put(playerId, task);
        }

        BukkitTask expiry = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            cancelTask(playerId, titleTasks);
            titleExpiryTasks.remove(playerId);
        }, ticks);
        titleExpiryTasks.put(playerId, expiry);
    }

    private void sendTitle(Player player, String titleText, String subtitleText, Title.Times times) {
        player.showTitle(Title.title(component(titleText, player), component(subtitleText, player), times));
    }

    private Component component(String text, Player player) {
        // Placeholders are resolved on every call, so each refresh shows current values; with a
        // null player the text is used as is.
        String parsed = player == null ? text : PlaceholderAPI.setPlaceholders(player, text);
        return MMSupport.component(parsed);
    }

    private void cancelTask(UUID playerId, Map<UUID, BukkitTask> tasks) {
        // Removing before cancelling leaves the map without a stale entry; an absent key does
        // nothing.
        BukkitTask task = tasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }
    }

    private void cancelAll(Map<UUID, BukkitTask> tasks) {
        tasks.values().forEach(BukkitTask::cancel);
        tasks.clear();
    }
}
