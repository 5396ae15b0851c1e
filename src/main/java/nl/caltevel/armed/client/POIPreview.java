/*
 * Full-screen preview that fills one plan through StructurePlans.populate at the origin, keeps
 * only the blocks that can be seen once in the constructor, and redraws them every frame as a
 * tilted model scaled to the window.
 */
package nl.caltevel.armed.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

import nl.caltevel.armed.StructurePlans;

/** In-game plan preview rendered from the real POI block plans. */
final class POIPreview extends Screen {
    private final String type;
    public int frames;
    private final List<Map.Entry<BlockPos, BlockState>> blocks;

    POIPreview(String type) {
        super(Component.m_237113_(type));
        this.type = type;
        var plan = new LinkedHashMap<BlockPos, BlockState>();
        // A LinkedHashMap keeps insertion order, so the filtered list and the draw order follow
        // the order populate added blocks.
        StructurePlans.populate(plan, BlockPos.f_121853_, type, 7919);
        // keep only blocks with at least one exposed face
        blocks = plan.entrySet().stream().filter(e -> !e.getValue().m_60795_())
                .filter(e -> {
                    for (Direction d : Direction.values()) {
                        var n = plan.get(e.getKey().m_121945_(d));
                        // A neighbour outside the plan counts as open, so the outer shell is
                        // always kept; fully enclosed blocks are dropped to cut the draw count.
                        if (n == null || n.m_60795_() || !n.m_60815_()) return true;
                    }
                    return false;
                }).toList();
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        frames++;
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xff18212b);
        g.m_280137_(f_96547_, type.toUpperCase() + " / ACTUAL 45x45 BLOCK PLAN", f_96543_ / 2, 16, 0xffffb366);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_96543_ / 2F, f_96544_ * 0.64F, 400F);
        // Fits about 70 by 50 plan units: an 854x480 screen gives min(12.2, 9.6) = 9.6.
        float scale = Math.min(f_96543_ / 70F, f_96544_ / 50F);
        // Y is negated because screen Y grows downward while plan Y grows upward.
        g.m_280168_().m_85841_(scale, -scale, scale);
        g.m_280168_().m_252781_(Axis.f_252529_.m_252977_(28F));
        g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(-38F));
        var minecraft = Minecraft.m_91087_();
        var buffers = minecraft.m_91269_().m_110104_();
        Lighting.m_84931_();
        for (var entry : blocks) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(entry.getKey().m_123341_(), entry.getKey().m_123342_(), entry.getKey().m_123343_());
            minecraft.m_91289_().m_110912_(entry.getValue(), g.m_280168_(), buffers, 0xf000f0, OverlayTexture.f_118083_);
            g.m_280168_().m_85849_();
        }
        // All blocks share one buffer source, finished once after the loop rather than per block.
        buffers.m_109911_();
        g.m_280168_().m_85849_();
    }
}
