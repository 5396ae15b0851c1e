// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity): makes a renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Carries only models and the held-item renderer; Minecraft's also supplies dispatchers,
     * resources and font.
     */
    class Context {
        private final EntityModelSet models;
        private final ItemInHandRenderer itemInHand;

        public Context(EntityModelSet models, ItemInHandRenderer itemInHand) { this.models = models; this.itemInHand = itemInHand; }

        public ModelPart m_174023_(ModelLayerLocation layer) { return models.m_171103_(layer); }
        public ItemInHandRenderer m_234598_() { return itemInHand; }
    }
}
