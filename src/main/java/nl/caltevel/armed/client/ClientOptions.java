/*
 * Defines the client config spec: mission HUD visibility, scale and position, plus contract
 * waypoints.
 */
package nl.caltevel.armed.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientOptions {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    public static final ForgeConfigSpec.BooleanValue HUD;
    public static final ForgeConfigSpec.BooleanValue WAYPOINTS;
    public static final ForgeConfigSpec.IntValue HUD_X;
    public static final ForgeConfigSpec.IntValue HUD_Y;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The scale defaults to 0.70, and values outside 0.45 to 1.25 are rejected by the range.
        HUD_SCALE = builder.defineInRange("mission_hud_scale", 0.70, 0.45, 1.25);
        HUD = builder.define("mission_hud", true);
        WAYPOINTS = builder.define("xaero_contract_waypoints", true);
        // The position defaults to 12 and 34, and each coordinate is limited to 0 through 4096.
        HUD_X = builder.defineInRange("hud_x", 12, 0, 4096);
        HUD_Y = builder.defineInRange("hud_y", 34, 0, 4096);
        SPEC = builder.build();
    }
}
