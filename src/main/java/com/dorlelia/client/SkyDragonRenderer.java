/*
 * Renders a sky dragon by building a spine of points relative to the entity's interpolated
 * position, with the head at the origin followed by each trail point. The spine, size, animation
 * time, mouth opening, a held direction and the variant then go to the shared dragon drawing
 * routine. A drawing failure is caught and logged only while the shared FormRender.warned flag is
 * unset, so a repeating error is reported once.
 */
package com.dorlelia.client;

import com.dorlelia.SkyDragon;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/** Draws the sky dragon with the shared {@link FormRender#drawDragon} routine, fed by the
 *  entity's flown trail. */
public class SkyDragonRenderer extends EntityRenderer<SkyDragon> {

    public SkyDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(SkyDragon dragon, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buf, int light) {
        // Trail points are stored in world space, so each one is offset by this partial-tick
        // position to put it in the pose's local space.
        Vec3 base = dragon.m_20318_(partial);
        List<Vector3f> spine = new ArrayList<>();
        spine.add(new Vector3f()); // head, at the entity origin
        for (Vec3 p : dragon.trail) {
            spine.add(new Vector3f((float) (p.f_82479_ - base.f_82479_), (float) (p.f_82480_ - base.f_82480_),
                    (float) (p.f_82481_ - base.f_82481_)));
        }
        Vec3 look = dragon.m_20252_(partial);
        // With zero or one trail points, one extra point three look-vector lengths behind the head
        // is added, giving two or three spine points.
        if (spine.size() < 3) // trail too short: add a tail point behind the head
            spine.add(new Vector3f((float) -look.f_82479_ * 3, (float) -look.f_82480_ * 3,
                    (float) -look.f_82481_ * 3));

        float mouth = dragon.mouth(partial);
        // The look direction is passed as the hold vector only once the mouth is more than 0.15
        // open; otherwise it is null.
        Vector3f hold = mouth > 0.15f
                ? new Vector3f((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_) : null;
        try {
            FormRender.drawDragon(pose, buf, spine.toArray(new Vector3f[0]), dragon.size(),
                    dragon.f_19797_ + partial, mouth, hold, dragon.variant());
        } catch (Throwable t) {
            if (!FormRender.warned) {
                FormRender.warned = true;
                LoggerFactory.getLogger("dorlelia").warn("Could not draw the sky dragon", t);
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(SkyDragon entity) {
        return FormRender.SCALES;
    }
}
