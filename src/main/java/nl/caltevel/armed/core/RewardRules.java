package nl.caltevel.armed.core;

import java.util.List;
import java.util.Random;

/** Reward gates, weighted picks and cash-claim retries. */
public final class RewardRules {
    private RewardRules() {}
    /** Unlock level of a gun by its type; unknown types get 25. Always 1 to 50. */
    public static int gunLevel(String gunType) {
        return switch (String.valueOf(gunType)) { case "pistol" -> 1; case "smg" -> 8; case "shotgun" -> 10; case "rifle" -> 20; case "sniper" -> 30; case "mg" -> 35; case "rpg" -> 45; default -> 25; };
    }
    /** Index drawn with probability proportional to its weight, using only the given Random. */
    public static int pick(List<Double> weights, Random random) {
        double roll = random.nextDouble() * weights.stream().mapToDouble(Double::doubleValue).sum();
        for (int i = 0; i < weights.size(); i++) if ((roll -= weights.get(i)) < 0) return i;
        return weights.size() - 1;
    }
    /** Only an untried or declined claim may be paid; anything else could pay twice. */
    public static boolean payable(Contracts.Payment claim) { return claim == Contracts.Payment.NONE || claim == Contracts.Payment.FAILED; }
}
