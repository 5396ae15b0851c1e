// Stand-in for Forge's ForgeHooksClient (net.minecraftforge.client): keeps the model layer definitions mods register.
package net.minecraftforge.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * One static map holds layer definitions; registering a layer again replaces its supplier.
 */
public class ForgeHooksClient {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

    public static void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) { LAYERS.put(layer, supplier); }
    public static Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions() { return LAYERS; }
}
