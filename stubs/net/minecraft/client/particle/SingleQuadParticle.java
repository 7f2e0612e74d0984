// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one quad facing the camera. */
public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2F;
    }

    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** Writes the four corners, turned like the camera and rolled, relative to the camera. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.f_82481_);
        Quaternionf q = new Quaternionf(camera.m_253121_());
        if (f_107231_ != 0F) q.rotateZ(Mth.m_14179_(partialTick, f_107204_, f_107231_));
        float size = m_5902_(partialTick);
        float[] cx = {-1, -1, 1, 1}, cy = {-1, 1, 1, -1};
        float[] u = {m_5970_(), m_5970_(), m_5952_(), m_5952_()};
        float[] v = {m_5951_(), m_5950_(), m_5950_(), m_5951_()};
        int light = m_6355_(partialTick);
        for (int i = 0; i < 4; i++) {
            Vector3f c = q.transform(new Vector3f(cx[i], cy[i], 0F)).mul(size).add(x, y, z);
            buffer.m_5483_(c.x, c.y, c.z).m_7421_(u[i], v[i])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }

    protected abstract float m_5952_();

    protected abstract float m_5970_();

    protected abstract float m_5950_();

    protected abstract float m_5951_();
}
