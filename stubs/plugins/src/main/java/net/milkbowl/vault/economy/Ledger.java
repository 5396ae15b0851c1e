// Stand-in for the economy plugin behind Vault (its registered Economy provider): a ledger of balances by player UUID.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

public class Ledger implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized void set(UUID player, double amount) { balances.put(player, amount); }
    @Override public synchronized double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0D); }
    /** A withdrawal beyond the balance (or of a negative amount) is refused and changes nothing. */
    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return log("withdraw", player, amount, new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds"));
        if (balance < amount) return log("withdraw", player, amount, new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds"));
        set(player.getUniqueId(), balance - amount);
        return log("withdraw", player, amount, new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null));
    }
    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return log("deposit", player, amount, new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds"));
        set(player.getUniqueId(), balance + amount);
        return log("deposit", player, amount, new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null));
    }
    // Each transaction is printed, as an economy plugin's transaction log has it, so a run can read the balances.
    private static EconomyResponse log(String what, OfflinePlayer player, double amount, EconomyResponse r) {
        System.out.println("[vault] " + what + " " + (player.getName() != null ? player.getName() : player.getUniqueId()) + " " + amount + ": " + r.type + (r.errorMessage != null ? " (" + r.errorMessage + ")" : "") + ", balance " + r.balance);
        return r;
    }
}
