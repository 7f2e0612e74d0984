package com.dorlelia.client;

import com.dorlelia.ShadowClone;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders shadow clones with the vanilla player model and their owner's skin,
 * picking slim or wide arms from the owner's skin model. Without a tab-list entry
 * the default skin for the owner's UUID is used.
 */
public class ShadowCloneRenderer
    extends HumanoidMobRenderer<ShadowClone, PlayerModel<ShadowClone>> {

  /**
   * Field initialisers run after super(), so this captures the wide model passed to the
   * constructor before render swaps f_115290_.
   */
  final PlayerModel<ShadowClone> wide = this.f_115290_;   // Steve-form (wide arms)
  final PlayerModel<ShadowClone> slim;                    // Alex-form (slim arms)

  public ShadowCloneRenderer(EntityRendererProvider.Context ctx) {
    super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    this.slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
  }

  /** Live tab-list entry of the owner, or {@code null}. */
  static PlayerInfo info(ShadowClone soul) {
    UUID owner = soul.ownerId();
    ClientPacketListener c = Minecraft.m_91087_().m_91403_();
    // Null when the clone has no owner, there is no connection, or the owner has no tab-list
    // entry.
    return owner == null || c == null ? null : c.m_104949_(owner);
  }

  @Override
  public void m_7392_(ShadowClone soul, float entityYaw, float partialTick, PoseStack poseStack,
      MultiBufferSource bufferSource, int packedLight) {
    // Pick the slim or wide model for this clone's owner before drawing.
    PlayerInfo info = info(soul);
    boolean slimSkin = info != null && "slim".equals(info.m_105336_());
    // One renderer serves every clone, so the model is reselected on each call. Otherwise the
    // previous clone's arm shape would carry over. A null skin model counts as wide.
    this.f_115290_ = slimSkin ? this.slim : this.wide;
    super.m_7392_(soul, entityYaw, partialTick, poseStack, bufferSource, packedLight);
  }

  @Override
  protected void m_7546_(ShadowClone soul, PoseStack poseStack, float partialTick) {
    // Draw at 15/16 size.
    poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
  }

  @Override
  public ResourceLocation m_5478_(ShadowClone soul) {
    PlayerInfo info = info(soul);
    if (info != null) return info.m_105337_();
    UUID owner = soul.ownerId();
    // Falls back to the owner's UUID-based default skin, and to the plain default when there is no
    // owner at all.
    return owner != null ? DefaultPlayerSkin.m_118627_(owner) : DefaultPlayerSkin.m_118626_();
  }
}
