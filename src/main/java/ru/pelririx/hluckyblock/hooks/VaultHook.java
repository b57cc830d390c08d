/*
 * Wraps the Vault Economy service in static methods; setupEconomy must find a provider before
 * execute does anything, and clear drops it again.
 */
package ru.pelririx.hluckyblock.hooks;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class VaultHook {

    private static Economy economy;

    public static boolean setupEconomy() {
        RegisteredServiceProvider<Economy> registration = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        economy = registration == null ? null : registration.getProvider();
        return economy != null;
    }

    public static boolean execute(Player player, String action, double amount) {
        // Reading the field once means a clear() between the check and the calls can't change the
        // provider used here.
        Economy provider = economy;
        if (provider == null || player == null) return false;

        return switch (action.toLowerCase(Locale.ROOT)) {
            case "give", "add" -> provider.depositPlayer(player, amount).transactionSuccess();
            case "remove", "take", "delete" -> provider.withdrawPlayer(player, amount).transactionSuccess();
            case "clear" -> {
                double balance = provider.getBalance(player);
                // A balance already at or below zero counts as cleared without a transaction.
                yield balance <= 0.0d || provider.withdrawPlayer(player, balance).transactionSuccess();
            }
            case "set" -> {
                // Moves the balance by the difference: balance 150 and amount 100 withdraws 50,
                // balance 40 deposits 60, and an equal balance succeeds with no call.
                double difference = amount - provider.getBalance(player);
                if (difference > 0.0d) {
                    yield provider.depositPlayer(player, difference).transactionSuccess();
                }
                if (difference < 0.0d) {
                    yield provider.withdrawPlayer(player, Math.abs(difference)).transactionSuccess();
                }
                yield true;
            }
            // Unknown action names fail.
            default -> false;
        };
    }

    public static void clear() {
        economy = null;
    }
}
