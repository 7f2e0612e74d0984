// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

// A posable part: its boxes are written as plain quads to the consumer it is rendered into.
public final class ModelPart {
    /** Pivot in pixels (1/16 block) and rotation in radians. */
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1F, f_233554_ = 1F, f_233555_ = 1F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        // A missing child throws IllegalArgumentException in this stub; the host throws
        // NoSuchElementException.
        if (p == null) throw new IllegalArgumentException("Can't find part " + name);
        return p;
    }

    public void m_104315_(ModelPart from) {
        f_104200_ = from.f_104200_;
        f_104201_ = from.f_104201_;
        f_104202_ = from.f_104202_;
        f_104203_ = from.f_104203_;
        f_104204_ = from.f_104204_;
        f_104205_ = from.f_104205_;
        f_233553_ = from.f_233553_;
        f_233554_ = from.f_233554_;
        f_233555_ = from.f_233555_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0)
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) {
        m_104306_(pose, out, light, overlay, 1F, 1F, 1F, 1F);
    }

    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        for (Cube c : cubes) c.draw(pose.m_85850_(), out, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** A box in pixels; each face becomes one quad with uv 0..1. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // corners as bits x=1, y=2, z=4; per face its normal then its four corners
        private static final int[][] FACES = {{-1, 0, 0, 0, 4, 6, 2}, {1, 0, 0, 1, 3, 7, 5}, {0, -1, 0, 0, 1, 5, 4},
                {0, 1, 0, 2, 6, 7, 3}, {0, 0, -1, 0, 2, 3, 1}, {0, 0, 1, 4, 5, 7, 6}};
        private static final float[][] UV = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

        void draw(PoseStack.Pose at, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f m = at.m_252922_();
            Matrix3f n = at.m_252943_();
            for (int[] f : FACES) {
                Vector3f normal = n.transform(new Vector3f(f[0], f[1], f[2]));
                for (int i = 0; i < 4; i++) {
                    int c = f[3 + i];
                    Vector4f p = m.transform(new Vector4f(((c & 1) != 0 ? maxX : minX) / 16F,
                            ((c & 2) != 0 ? maxY : minY) / 16F, ((c & 4) != 0 ? maxZ : minZ) / 16F, 1F));
                    // Every face maps the whole texture with uv 0..1, unlike the host, which takes
                    // each face's uv from the part's texture offset and box size.
                    out.m_5954_(p.x, p.y, p.z, r, g, b, a, UV[i][0], UV[i][1], overlay, light,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
