// Stand-in for Minecraft's ItemInHandLayer (net.minecraft.client.renderer.entity.layers): draws held items (nothing here).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    /**
     * The held-item renderer is dropped; Minecraft's layer draws held items with it.
     */
    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHand) { super(parent); }
}
