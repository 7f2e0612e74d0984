// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public boolean f_102817_;
    /** The parts drawn by renderToBuffer, in order. */
    protected final List<ModelPart> parts = new ArrayList<>();

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
        parts.addAll(List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_));
    }

    /**
     * Only x rotations are posed here, with a fixed 0.6 walk rate; the host's model also sets
     * pivots, z rotations and arm poses, so this stub leaves those fields as they were.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        // arms and legs swing in opposite pairs with the walk
        float swing = (float) Math.cos(limbSwing * 0.6F) * limbSwingAmount;
        // The attack swing only lowers the right arm by sin(attack progress times pi); progress
        // 0.5 gives minus 1 radian.
        f_102811_.f_104203_ = swing - (float) Math.sin(f_102608_ * Math.PI);
        f_102812_.f_104203_ = -swing;
        f_102813_.f_104203_ = -swing * 1.4F;
        f_102814_.f_104203_ = swing * 1.4F;
        f_102810_.f_104203_ = f_102817_ ? 0.5F : 0F;
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        // The young flag is ignored, unlike the host, which scales young models.
        for (ModelPart p : parts) p.m_104306_(pose, out, light, overlay, r, g, b, a);
    }
}
