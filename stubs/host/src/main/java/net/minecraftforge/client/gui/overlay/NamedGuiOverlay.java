// Stand-in for Forge's NamedGuiOverlay (net.minecraftforge.client.gui.overlay): a HUD overlay by id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {}
