// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.getChild("left_sleeve");
        f_103375_ = root.getChild("right_sleeve");
        f_103376_ = root.getChild("left_pants");
        f_103377_ = root.getChild("right_pants");
        f_103378_ = root.getChild("jacket");
        parts.addAll(List.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_));
    }

    /** The player's boxes in pixels: slim arms are 3 wide instead of 4; overlays grow 0.25, the hat 0.5. */
    public static MeshDefinition m_170825_(CubeDeformation g, boolean slim) {
        MeshDefinition m = new MeshDefinition();
        CubeDeformation over = g.extend(0.25F);
        float arm = slim ? 3F : 4F, armY = slim ? 2.5F : 2F;
        m.add("head", -4, -8, -4, 8, 8, 8, g, 0, 0, 0);
        m.add("hat", -4, -8, -4, 8, 8, 8, g.extend(0.5F), 0, 0, 0);
        m.add("body", -4, 0, -2, 8, 12, 4, g, 0, 0, 0);
        m.add("jacket", -4, 0, -2, 8, 12, 4, over, 0, 0, 0);
        for (CubeDeformation d : new CubeDeformation[] {g, over}) {
            String s = d == g ? "_arm" : "_sleeve";
            m.add("right" + s, 1 - arm, -2, -2, arm, 12, 4, d, -5, armY, 0);
            m.add("left" + s, -1, -2, -2, arm, 12, 4, d, 5, armY, 0);
            s = d == g ? "_leg" : "_pants";
            m.add("right" + s, -2, 0, -2, 4, 12, 4, d, -1.9F, 12, 0);
            m.add("left" + s, -2, 0, -2, 4, 12, 4, d, 1.9F, 12, 0);
        }
        return m;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }
}
