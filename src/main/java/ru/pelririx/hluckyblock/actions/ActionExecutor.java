/*
 * Turns lists of configured action strings into game effects. Each string starts with a bracketed
 * type token that selects a handler from a fixed table, and the rest of the string is that
 * handler's content. Before dispatch, {player} and {prefix} are substituted into the content.
 * Handlers then read key: value parameters through ActionParameters and fan out through
 * ActionTargets, where a null player or location means every online player. Title, action bar and
 * boss bar actions go to a DisplayActionExecutor, which is told to clear a player on quit and to
 * shut down with this executor.
 */
package ru.pelririx.hluckyblock.actions;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.FireworkMeta;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hooks.VaultHook;
import ru.pelririx.hluckyblock.utils.MMSupport;

public final class ActionExecutor implements Listener {
    private final Config config;
    private final DisplayActionExecutor display;
    private final Main plugin;
    /**
     * Set after the first "Vault unavailable" warning so that one outage logs a single line
     * instead of one per action; cleared when a Vault action finds the economy available again.
     */
    private boolean vaultUnavailableWarningLogged;

    public ActionExecutor(Config config, Main plugin) {
        this.config = config;
        this.plugin = plugin;
        this.display = new DisplayActionExecutor(plugin);
    }

    /**
     * Runs the actions in list order. The player may be null: {player} then becomes
     * settings_unknown, and player-targeted handlers reach every online player. The location may
     * also be null, and location handlers then use each online player's position.
     */
    public void execute(Player player, List<String> actions, Location location) {
        if (actions == null || actions.isEmpty()) return;
        for (String rawAction : actions) {
            if (rawAction == null || rawAction.isBlank()) continue;
            // Splits only at the first space, so "[MESSAGE] Hello there" gives type "[MESSAGE]"
            // and content "Hello there", and a bare "[CLOSE]" gives empty content.
            String[] parts = rawAction.split(" ", 2);
            if (parts.length == 0 || parts[0].trim().isEmpty()) continue;
            String type = parts[0].trim();
            // "[]" marks an intentionally empty action
            if (type.equals("[]")) continue;

            String content = parts.length > 1 ? parts[1].trim() : "";
            // Substitution happens before any handler sees the content, so {player} inside
            // parameter values is already resolved. For a null player it becomes settings_unknown,
            // which handleConsole later checks for in order to skip the command.
            content = content
                    .replace("{player}", player != null ? player.getName() : config.settings_unknown)
                    .replace("{prefix}", config.settings_prefix);

            // The lookup ignores case because the type is upper-cased to match the table keys:
            // "[message]" finds "[MESSAGE]".
            Action action = ActionFactory.ACTIONS.get(type.toUpperCase(Locale.ROOT));
            if (action == null) {
                plugin.getLogger().warning("Неизвестный тип действия: " + type);
                continue;
            }
            // Only RuntimeException is caught, so one failing action, such as a firework with an
            // unknown type, is logged and the loop goes on with the next entry.
            try {
                action.execute(this, player, content, location);
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Не удалось выполнить действие "
                        + type + ": " + e.getMessage());
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Lets the display executor drop whatever it holds for the leaving player.
        display.clearPlayer(event.getPlayer());
    }

    public void shutdown() {
        display.shutdown();
    }

    /**
     * Returns before parsing anything when no economy provider is available. Otherwise it reads
     * "action" (default give) and "count" (via ActionParameters.amount, default 1.0) and applies
     * the same transaction to each target.
     */
    private void handleVault(Player player, String content) {
        if (plugin.runtime.isVaultUnavailable()) {
            if (!vaultUnavailableWarningLogged) {
                vaultUnavailableWarningLogged = true;
                plugin.getLogger().warning("Действие Vault пропущено: провайдер экономики недоступен");
            }
            return;
        }
        // Clearing the flag means that a later outage logs its warning again.
        vaultUnavailableWarningLogged = false;
        Map<String, String> params = ActionParameters.parse(content);
        String action = params.getOrDefault("action", "give");
        double amount = ActionParameters.amount(params);
        ActionTargets.players(player, target -> executeVaultAction(target, action, amount));
    }

    private void executeVaultAction(Player player, String action, double amount) {
        // A false result is only logged; the other targets in the fan-out still run.
        if (!VaultHook.execute(player, action, amount)) {
            plugin.getLogger().warning("Не удалось выполнить действие Vault для игрока "
                    + player.getName());
        }
    }

    private void handleClose(Player player) {
        ActionTargets.players(player, HumanEntity::closeInventory);
    }

    private void handlePlayer(Player player, String content) {
        Map<String, String> params = ActionParameters.parse(content);
        // Falls back to "/spawn" when the execute key is missing.
        String command = params.getOrDefault("execute", "/spawn");
        ActionTargets.players(player, target -> executePlayerCommand(target, command));
    }

    private void executePlayerCommand(Player player, String command) {
        // Placeholders are resolved against each target player. The leading slash is then stripped
        // because performCommand takes the command without it, so "/spawn" runs as "spawn".
        command = applyPlaceholders(command.replace("{player}", player.getName()), player);
        if (command.startsWith("/")) command = command.substring(1);
        player.performCommand(command);
    }

    private void handleMessage(Player player, String content) {
        ActionTargets.players(player, target -> sendMessageToPlayer(target, content));
    }

    private void sendMessageToPlayer(Player player, String content) {
        player.sendMessage(component(content, player));
    }

    private void handleBroadcast(Player source, String raw) {
        // Sent once to the whole server rather than per player. With a null source, PlaceholderAPI
        // is skipped and the text is sent as written.
        plugin.getServer().sendMessage(component(raw, source));
    }

    private void handleEffect(Location location, String raw) {
        Map<String, String> params = ActionParameters.parse(raw);
        String effectName = params.getOrDefault("effect", "WITHER_SPAWNED");
        // The data value is read without a meaningful bound, while radius is clamped to 0..128, so
        // "radius: 500" plays with radius 128.
        int data = ActionParameters.integer(params, "data", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int radius = ActionParameters.integer(params, "radius", 5, 0, 128);
        ActionTargets.locations(location, target -> playEffectAtLocation(target, effectName, data, radius));
    }

    private void playEffectAtLocation(Location location, String effectName, int data, int radius) {
        if (location == null || location.getWorld() == null) return;
        try {
            // An unknown name makes valueOf throw IllegalArgumentException. That is logged per
            // target here instead of reaching the outer catch.
            Effect effect = Effect.valueOf(effectName.toUpperCase(Locale.ROOT));
            location.getWorld().playEffect(location, effect, data, radius);
        } catch (IllegalArgumentException ignored) {
            plugin.getLogger().warning("Некорректный эффект: " + effectName);
        }
    }

    private void handleSound(Player player, String content) {
        Map<String, String> params = ActionParameters.parse(content);
        String soundName = params.getOrDefault("sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        // Volume is clamped to 0..16 and pitch to 0..2, so "pitch: 3" plays at 2.0. Each target
        // hears the sound at its own location.
        float volume = ActionParameters.decimal(params, "volume", 1.0F, 0.0F, 16.0F);
        float pitch = ActionParameters.decimal(params, "pitch", 1.0F, 0.0F, 2.0F);
        ActionTargets.players(player, target -> playSoundForPlayer(target, soundName, volume, pitch));
    }

    private void playSoundForPlayer(Player player, String soundName, float volume, float pitch) {
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {
            plugin.getLogger().warning("Некорректный звук: " + soundName);
        }
    }

    private void handleConsole(Player player, String content) {
        // Placeholders are resolved first so that the checks below see the final command text.
        content = applyPlaceholders(content, player);
        // If the resolved text still contains the unknown-player text, as it does when a null
        // player turned {player} into settings_unknown, the command is dropped instead of being
        // dispatched.
        if (content.contains(config.settings_unknown)) return;
        // An eco command aimed at the triggering player is handled through Vault; anything else is
        // run by the console sender.
        if (executeLegacyEcoAction(player, content)) return;
        ConsoleCommandSender console = plugin.getServer().getConsoleSender();
        plugin.getServer().dispatchCommand(console, content);
    }

    // Runs "eco <action> <player> <amount>" for the triggering player through Vault when available
    private boolean executeLegacyEcoAction(Player player, String command) {
        // Returning false hands the command back to normal console dispatch, which happens with no
        // player, no Vault, or any mismatch in shape.
        if (player == null || plugin.runtime.isVaultUnavailable()) return false;
        String normalizedCommand = command.startsWith("/") ? command.substring(1) : command;
        // Splits on runs of spaces, so "/eco give PlayerOne 50" gives [eco, give, PlayerOne, 50].
        // Exactly four parts are required.
        String[] parts = normalizedCommand.trim().split(" +");
        if (parts.length != 4) return false;
        if (!parts[0].equalsIgnoreCase("eco") && !parts[0].equalsIgnoreCase("essentials:eco")) {
            return false;
        }
        // Only the triggering player's own name qualifies, compared without case; eco commands for
        // other players fall through to the console.
        if (!parts[2].equalsIgnoreCase(player.getName())) return false;
        try {
            double amount = Double.parseDouble(parts[3]);
            // NaN, infinite and negative amounts fall back to console dispatch. VaultHook's result
            // is returned as is, so a failed Vault call also lets the caller dispatch the command
            // to the console.
            if (!Double.isFinite(amount) || amount < 0.0) return false;
            return VaultHook.execute(player, parts[1], amount);
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private String applyPlaceholders(String text, Player player) {
        // Null text becomes empty. Without a player, PlaceholderAPI is never called and the text
        // comes back unchanged.
        if (text == null) return "";
        return player == null ? text : PlaceholderAPI.setPlaceholders(player, text);
    }

    private Component component(String text, Player player) {
        // Placeholders are resolved before the text is converted by MMSupport, so placeholder
        // output is parsed along with the rest of the text.
        return MMSupport.component(applyPlaceholders(text, player));
    }

    private void handleParticle(Location location, String raw) {
        Map<String, String> params = ActionParameters.parse(raw);
        // Numeric values are clamped: count to 0..1000, each offset to 0..16, speed to 0..10 and
        // size to 0.01..4. Color and size are used only for DUST, and speed only for other
        // particles.
        String particleName = params.getOrDefault("particle", "ENCHANTED_HIT");
        int count = ActionParameters.integer(params, "count", 1, 0, 1000);
        float offSetX = ActionParameters.decimal(params, "offSetX", 0.1F, 0.0F, 16.0F);
        float offSetY = ActionParameters.decimal(params, "offSetY", 0.1F, 0.0F, 16.0F);
        float offSetZ = ActionParameters.decimal(params, "offSetZ", 0.1F, 0.0F, 16.0F);
        float speed = ActionParameters.decimal(params, "speed", 1.0F, 0.0F, 10.0F);
        String colorHex = params.getOrDefault("color", "#FDBE00");
        float size = ActionParameters.decimal(params, "size", 1.0F, 0.01F, 4.0F);
        ActionTargets.locations(location, target -> spawnParticleAtLocation(target, particleName, count, offSetX, offSetY, offSetZ, speed, colorHex, size));
    }

    private void spawnParticleAtLocation(Location location, String particleName,
                                         int count, float offSetX, float offSetY, float offSetZ,
                                         float speed, String colorHex, float size) {
        if (location == null || location.getWorld() == null) return;
        try {
            String normalized = particleName.toUpperCase(Locale.ROOT);
            // Legacy particle names are mapped to their current equivalents
            Particle particle = switch (normalized) {
                case "REDSTONE" -> Particle.DUST;
                case "CRIT_MAGIC" -> Particle.ENCHANTED_HIT;
                default -> Particle.valueOf(normalized);
            };

            // The hex is parsed after removing "#", so "#FDBE00" becomes 0xFDBE00. A malformed hex
            // throws NumberFormatException, which is an IllegalArgumentException, so it is logged
            // as an invalid particle.
            if (particle == Particle.DUST) {
                Color color = Color.fromRGB(Integer.parseInt(colorHex.replace("#", ""), 16));
                Particle.DustOptions dustOptions = new Particle.DustOptions(color, size);
                location.getWorld().spawnParticle(particle, location, count, offSetX, offSetY, offSetZ, dustOptions);
            } else {
                location.getWorld().spawnParticle(particle, location, count, offSetX, offSetY, offSetZ, speed);
            }
        } catch (IllegalArgumentException ignored) {
            plugin.getLogger().warning("Некорректная частица: " + particleName);
        }
    }

    private void handleFirework(Location location, String raw) {
        Map<String, String> params = ActionParameters.parse(raw);
        String colorHex = params.getOrDefault("color", "#FDBE00");
        // valueOf runs here, outside any try, so an unknown type throws straight to the catch in
        // execute and the whole firework action is skipped. Power is clamped to 0..4 and count to
        // 1..16.
        FireworkEffect.Type type = FireworkEffect.Type.valueOf(params.getOrDefault("type", "BALL").toUpperCase(Locale.ROOT));
        boolean flicker = Boolean.parseBoolean(params.getOrDefault("flicker", "true"));
        boolean trail = Boolean.parseBoolean(params.getOrDefault("tral", "true"));
        int power = ActionParameters.integer(params, "power", 1, 0, 4);
        int count = ActionParameters.integer(params, "count", 1, 1, 16);
        ActionTargets.locations(location, target -> spawnFireworkAtLocation(target, colorHex, type, flicker, trail, power, count));
    }

    private void spawnFireworkAtLocation(Location location, String colorHex, FireworkEffect.Type type,
                                         boolean flicker, boolean trail, int power, int count) {
        if (location == null || location.getWorld() == null) return;
        try {
            // The color is parsed once before the loop, so a bad hex stops the action before any
            // firework spawns. Each firework gets its own meta, which is written back with
            // setFireworkMeta after the effect and power are set.
            Color color = Color.fromRGB(Integer.parseInt(colorHex.replace("#", ""), 16));
            for (int i = 0; i < count; i++) {
                Firework firework = location.getWorld().spawn(location, Firework.class);
                FireworkMeta meta = firework.getFireworkMeta();
                FireworkEffect effect = FireworkEffect.builder()
                        .with(type)
                        .withColor(color)
                        .flicker(flicker)
                        .trail(trail)
                        .build();
                meta.addEffect(effect);
                meta.setPower(power);
                firework.setFireworkMeta(meta);
            }
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Некорректный фейерверк: " + e.getMessage());
        }
    }

    /**
     * Fixed table from upper-cased type token to handler. Map.ofEntries rejects duplicate keys
     * when the class loads. Each handler passes on only the player, location or content it uses.
     */
    private static final class ActionFactory {
        private static final Map<String, Action> ACTIONS = Map.ofEntries(
                Map.entry("[PARTICLE]", (executor, player, content, location) -> executor.handleParticle(location, content)),
                Map.entry("[MESSAGE]", (executor, player, content, location) -> executor.handleMessage(player, content)),
                Map.entry("[SOUND]", (executor, player, content, location) -> executor.handleSound(player, content)),
                Map.entry("[TITLE]", (executor, player, content, location) -> executor.display.handleTitle(player, content)),
                Map.entry("[ACTIONBAR]", (executor, player, content, location) -> executor.display.handleActionBar(player, content)),
                Map.entry("[CONSOLE]", (executor, player, content, location) -> executor.handleConsole(player, content)),
                Map.entry("[BROADCAST]", (executor, player, content, location) -> executor.handleBroadcast(player, content)),
                Map.entry("[BOSSBAR]", (executor, player, content, location) -> executor.display.handleBossBar(player, content)),
                Map.entry("[EFFECT]", (executor, player, content, location) -> executor.handleEffect(location, content)),
                Map.entry("[VAULT]", (executor, player, content, location) -> executor.handleVault(player, content)),
                Map.entry("[PLAYER]", (executor, player, content, location) -> executor.handlePlayer(player, content)),
                Map.entry("[FIREWORK]", (executor, player, content, location) -> executor.handleFirework(location, content)),
                Map.entry("[CLOSE]", (executor, player, content, location) -> executor.handleClose(player))
        );
    }

    /**
     * Takes the executor as an argument so that lambdas in the static table can reach its private
     * handlers and its display executor.
     */
    interface Action {
        void execute(ActionExecutor executor, Player player, String content, Location location);
    }

}
