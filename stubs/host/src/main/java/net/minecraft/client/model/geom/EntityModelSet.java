// Stand-in for Minecraft's EntityModelSet (net.minecraft.client.model.geom): bakes the registered layer definitions.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.client.ForgeHooksClient;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** A fresh part tree of the layer; the definition is built once, on first use. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) {
            Supplier<LayerDefinition> supplier = ForgeHooksClient.layerDefinitions().get(layer);
            if (supplier == null) throw new IllegalArgumentException("No model for layer " + layer);
            roots.put(layer, def = supplier.get());
        }
        return def.bakeRoot();
    }
}
