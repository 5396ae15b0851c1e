// Stand-in for blaze3d's VertexConsumer (com.mojang.blaze3d.vertex): takes whole faces already in GUI space.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** One face: 4 corners (x,y,z each), texture point u/v (0..1, NaN for untextured) and its ARGB tint. */
    void quad(float[] xyz, float u, float v, int argb);

    /** A box from (x1,y1,z1) to (x2,y2,z2) through m: faces turned away from the viewer are dropped, the rest shaded. */
    default void box(Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2, float u, float v, int argb) {
        Vector3f[] c = new Vector3f[8];
        for (int i = 0; i < 8; i++) c[i] = m.transformPosition(new Vector3f((i & 1) == 0 ? x1 : x2, (i & 2) == 0 ? y1 : y2, (i & 4) == 0 ? z1 : z2));
        float det = Math.signum(m.determinant3x3());
        for (int[] f : new int[][]{{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}}) {
            Vector3f n = new Vector3f(c[f[1]]).sub(c[f[0]]).cross(new Vector3f(c[f[3]]).sub(c[f[0]])).mul(det);
            if (n.z <= 0) continue;
            n.normalize();
            float light = 0.5F + 0.35F * n.z + 0.15F * Math.max(0, -n.y);
            float[] xyz = new float[12];
            for (int k = 0; k < 4; k++) { xyz[k * 3] = c[f[k]].x; xyz[k * 3 + 1] = c[f[k]].y; xyz[k * 3 + 2] = c[f[k]].z; }
            int r = (int) ((argb >> 16 & 255) * light), g = (int) ((argb >> 8 & 255) * light), b = (int) ((argb & 255) * light);
            quad(xyz, u, v, argb & 0xFF000000 | r << 16 | g << 8 | b);
        }
    }
}
