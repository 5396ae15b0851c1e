// Stand-in for Minecraft's PartDefinition (net.minecraft.client.model.geom.builders): a part's boxes, pose and children.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) { this.boxes = boxes; this.pose = pose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.boxes), pose);
        children.put(name, child);
        return child;
    }

    // Each box takes its colour from the middle of its front face in the texture layout.
    ModelPart bake(int texW, int texH) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        // Unlike Minecraft's per-face mapping, each box gets one colour point: offset 0,16, size
        // 8x12x4 on 64x64 gives u=8/64=0.125, v=26/64=0.40625.
        for (CubeListBuilder.Box b : boxes)
            cubes.add(new ModelPart.Cube(b.x(), b.y(), b.z(), b.x() + b.w(), b.y() + b.h(), b.z() + b.d(), (b.u() + b.d() + b.w() / 2) / texW, (b.v() + b.d() + b.h() / 2) / texH));
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(texW, texH)));
        ModelPart part = new ModelPart(cubes, parts);
        part.f_104200_ = pose.x(); part.f_104201_ = pose.y(); part.f_104202_ = pose.z();
        part.f_104203_ = pose.xRot(); part.f_104204_ = pose.yRot(); part.f_104205_ = pose.zRot();
        return part;
    }
}
