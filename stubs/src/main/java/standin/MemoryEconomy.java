// Stand-in economy: what an economy plugin would register through Vault, with balances kept in
// memory; each transaction is printed.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public synchronized double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public EconomyResponse depositPlayer(Player player, double amount) {
        return change(player, amount, "deposit");
    }

    @Override
    public EconomyResponse withdrawPlayer(Player player, double amount) {
        return change(player, -amount, "withdraw");
    }

    private synchronized EconomyResponse change(Player player, double difference, String kind) {
        double balance = getBalance(player);
        String error = Double.isNaN(difference) ? "Cannot " + kind + " NaN"
                : kind.equals("deposit") == difference < 0 ? "Cannot " + kind + " negative funds"
                : balance + difference < 0 ? "Insufficient funds"
                : null;
        if (error == null) {
            balance += difference;
            balances.put(player.getUniqueId(), balance);
        }
        Bukkit.getServer().print("[economy] " + kind + " " + Math.abs(difference) + " for " + player.getName()
                + (error == null ? ": balance " + balance : ": refused, " + error));
        // Only the result type is returned; Vault's EconomyResponse also carries the amount, the
        // new balance and an error message, so the refusal reason shows only in the printed line.
        return new EconomyResponse(error == null ? EconomyResponse.ResponseType.SUCCESS : EconomyResponse.ResponseType.FAILURE);
    }
}
