// Stand-in for Minecraft's BlockRenderDispatcher (net.minecraft.client.renderer.block): a block is a unit cube in its map colour.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /**
     * Light and overlay go unused here, while Minecraft's block rendering applies both.
     */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        int rgb = state.m_284242_(null, BlockPos.f_121853_).f_283871_;
        int argb = rgb == 0 ? TextureManager.placeholder(String.valueOf(state.m_60734_())) : 0xFF000000 | rgb;
        buffers.m_6299_(RenderType.m_110451_()).box(pose.last(), 0, 0, 0, 1, 1, 1, Float.NaN, Float.NaN, argb);
    }
}
