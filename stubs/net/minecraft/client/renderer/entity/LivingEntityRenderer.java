// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        f_115290_ = model;
        f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** Extra scaling of the model before it is drawn; none by default. */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    // Pre (cancelled: nothing drawn), then the posed model and each layer, then Post.
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, light))) return;
        pose.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14177_(Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw);
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partialTick;
        float walkSpeed = Math.min(1F, entity.f_267362_.m_267711_(partialTick));
        float walkPos = entity.f_267362_.m_267590_(partialTick);
        // face the body's heading, flip into model space (y down) and lift by the model's 24 pixels
        pose.m_252781_(new Quaternionf().rotationY((180F - bodyYaw) * ((float) Math.PI / 180F)));
        pose.m_85841_(-1F, -1F, 1F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0F, -1.501F, 0F);
        f_115290_.f_102608_ = entity.m_21324_(partialTick);
        if (f_115290_ instanceof HumanoidModel<?> humanoid) humanoid.f_102817_ = entity.m_6047_();
        f_115290_.m_6839_(entity, walkPos, walkSpeed, partialTick);
        f_115290_.m_6973_(entity, walkPos, walkSpeed, age, headYaw, headPitch);
        // An invisible entity is skipped outright, where the game still draws it translucent when
        // the viewer can see it.
        if (!entity.m_20145_())
            f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light,
                    OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        for (RenderLayer<T, M> layer : f_115291_)
            layer.m_6494_(pose, buffers, light, entity, walkPos, walkSpeed, partialTick, age, headYaw, headPitch);
        pose.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, light));
    }
}
