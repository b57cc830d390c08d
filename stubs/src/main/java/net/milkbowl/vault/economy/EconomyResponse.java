// Stand-in for net.milkbowl.vault.economy.EconomyResponse (Vault).
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final ResponseType type;

    /**
     * Vault's also carries amount, balance and an error message.
     */
    public EconomyResponse(ResponseType type) {
        this.type = type;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    public enum ResponseType {
        SUCCESS,
        FAILURE
    }
}
