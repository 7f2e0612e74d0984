// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The view: at an entity's eyes, turned by its yaw and pitch. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Puts the camera at the entity's eyes, both interpolated by the partial tick. */
    public void setup(Entity entity, float partialTick) {
        double eye = entity.m_146892_().f_82480_ - entity.m_20186_();
        position = entity.m_20318_(partialTick).m_82520_(0, eye, 0);
        setRotation(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()),
                Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()));
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
