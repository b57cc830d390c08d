/*
 * Installs a fallback executor for the command while locale setup blocks the runtime. Only
 * "reload" is handled: it retries the runtime reload and reports whether the block manager now
 * exists. Any other input is answered with the locale-required message.
 */
package ru.pelririx.hluckyblock.utils;

import org.bukkit.command.PluginCommand;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.managers.LocaleManager;

public final class BootstrapUtils {
    public static void register(Main plugin, LocaleManager localeManager) {
        PluginCommand command = plugin.getCommand("hluckyblock");
        command.setExecutor((sender, ignored_command, ignored_label, args) -> {
            if (args.length == 1 && "reload".equalsIgnoreCase(args[0])) {
                plugin.runtime.reload();
                sender.sendMessage(localeManager.systemMessage(
                    plugin.runtime.luckyBlockManager == null ? "localeSetRequiredAgain" : "localeLoaded"
                ));
                return true;
            }

            sender.sendMessage(localeManager.systemMessage("localeSetRequired"));
            return true;
        });
    }
}
