// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context ctx, boolean slim) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
        // Only the held-item layer is added; the game also adds armour, arrow, cape, elytra, head,
        // parrot and other layers.
        m_115326_(new ItemInHandLayer<>(this, ctx.itemRenderer));
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, light))) return;
        super.m_7392_(player, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffers, light));
    }

    /** The tab-list skin, else the default skin for the player's UUID. */
    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        PlayerInfo info = connection == null ? null : connection.m_104949_(player.m_20148_());
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(player.m_20148_());
    }

    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        arm(pose, buffers, light, player, HumanoidArm.RIGHT);
    }

    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        arm(pose, buffers, light, player, HumanoidArm.LEFT);
    }

    // First-person arm: RenderArmEvent first (cancelled: not drawn), then the arm and sleeve held straight.
    private void arm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, HumanoidArm side) {
        if (MinecraftForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, light, player, side))) return;
        // The player's skin-part settings are not applied first, as the game does, so the sleeve
        // is always drawn.
        PlayerModel<AbstractClientPlayer> model = f_115290_;
        model.f_102608_ = 0F;
        model.f_102817_ = false;
        model.m_6973_(player, 0F, 0F, 0F, 0F, 0F);
        boolean right = side == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.f_102811_ : model.f_102812_;
        ModelPart sleeve = right ? model.f_103375_ : model.f_103374_;
        arm.f_104203_ = 0F;
        sleeve.f_104203_ = 0F;
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(m_5478_(player)));
        arm.m_104301_(pose, out, light, OverlayTexture.f_118083_);
        sleeve.m_104301_(pose, out, light, OverlayTexture.f_118083_);
    }
}
