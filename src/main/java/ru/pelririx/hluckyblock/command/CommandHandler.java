/*
 * Handles the plugin's admin command and its tab completion. Senders without the hluckyblock.admin
 * permission are refused. Otherwise the first argument, matched case-insensitively, selects
 * reload, start, stop or restore, and no argument or an unknown one shows help. Each outcome is
 * reported through handleResponse, which runs a configured action list for a player at their
 * location or sends a single configured message to any other sender.
 */
package ru.pelririx.hluckyblock.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.actions.ActionExecutor;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.utils.LuckyBlockTask;
import ru.pelririx.hluckyblock.utils.MMSupport;

public class CommandHandler implements CommandExecutor, TabCompleter {
    /**
     * Used only for tab completion; onCommand matches the same names in its switch.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "start", "stop", "restore");

    private final Config config;
    private final Main plugin;
    private final ActionExecutor actionExecutor;

    public CommandHandler(Config config, Main plugin, ActionExecutor actionExecutor) {
        this.config = config;
        this.plugin = plugin;
        this.actionExecutor = actionExecutor;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Returning false tells Bukkit the command failed, which makes it show the command's usage
        // text as well as the no-permission response.
        if (!sender.hasPermission("hluckyblock.admin")) {
            handleNoPermission(sender);
            return false;
        }

        if (args.length == 0) {
            handleHelp(sender);
            return true;
        }

        // Locale.ROOT keeps lower-casing independent of the server locale, so "RELOAD" and
        // "Reload" both match "reload". An unknown subcommand falls back to help and still counts
        // as handled.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> handleReload(sender);
            case "start" -> handleStart(sender);
            case "stop" -> handleStop(sender);
            case "restore" -> handleRestore(sender);
            default -> {
                handleHelp(sender);
                yield true;
            }
        };
    }

    private boolean handleStart(CommandSender sender) {
        LuckyBlockTask luckyBlockTask = this.plugin.runtime.luckyBlockManager.task;
        // A task that exists but is cancelled counts as not running, so start may be called again
        // after a stop.
        if (luckyBlockTask != null && !luckyBlockTask.isCancelled()) {
            handleResponse(sender, this.config.actions_handleAlreadyStarted, this.config.messages_handleAlreadyStarted);
            return false;
        }
        this.plugin.runtime.luckyBlockManager.start();
        handleResponse(sender, this.config.actions_handleStarted, this.config.messages_handleStarted);
        return true;
    }

    private boolean handleStop(CommandSender sender) {
        // stop() reports whether anything was running; the not-started reply and a false return
        // are used when it was not.
        if (this.plugin.runtime.luckyBlockManager.stop()) {
            handleResponse(sender, this.config.actions_handleStopped, this.config.messages_handleStopped);
            return true;
        }
        handleResponse(sender, this.config.actions_handleNotStarted, this.config.messages_handleNotStarted);
        return false;
    }

    private boolean handleRestore(CommandSender sender) {
        // Always reports success, since deleteAll returns nothing to check.
        this.plugin.runtime.luckyBlockManager.deleteAll();
        handleResponse(sender, this.config.actions_handleRestored, this.config.messages_handleRestored);
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        this.plugin.runtime.reload();
        handleResponse(sender, this.config.actions_handleReloaded, this.config.messages_handleReloaded);
        return true;
    }

    private void handleHelp(CommandSender sender) {
        // Players get the configured help actions; the console gets each line of the help message
        // list in order.
        if (sender instanceof Player player) {
            actionExecutor.execute(player, config.actions_handleHelp, player.getLocation());
        } else {
            config.messages_handleHelp.forEach(message -> sendMessage(sender, message));
        }
    }

    private void handleNoPermission(CommandSender sender) {
        if (sender instanceof Player player) {
            actionExecutor.execute(player, config.actions_handleNoPerms, player.getLocation());
        } else {
            sendMessage(sender, config.messages_handleNoPerms);
        }
    }

    private void handleResponse(CommandSender sender, List<String> actions, String consoleMessage) {
        if (sender instanceof Player player) {
            actionExecutor.execute(player, actions, player.getLocation());
        } else {
            sendMessage(sender, consoleMessage);
        }
    }

    private void sendMessage(CommandSender sender, String message) {
        // {prefix} is replaced with the configured prefix before the text is turned into a
        // Component.
        sender.sendMessage(MMSupport.component(message.replace("{prefix}", this.config.settings_prefix)));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        // Only the first argument is completed, and only for admins: typing "re" leaves reload and
        // restore, and an empty argument offers all four.
        if (args.length == 1 && sender.hasPermission("hluckyblock.admin")) {
            List<String> completions = new ArrayList<>(SUBCOMMANDS);
            if (!args[0].isEmpty()) {
                String prefix = args[0].toLowerCase(Locale.ROOT);
                completions.removeIf(completion -> !completion.startsWith(prefix));
            }
            return completions;
        }
        // An empty list rather than null, so Bukkit does not fall back to suggesting player names.
        return Collections.emptyList();
    }
}
