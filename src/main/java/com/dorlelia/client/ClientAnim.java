package com.dorlelia.client;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * PlayerAnimator 연동 — 플레이어마다 dorlelia:moves 레이어를 붙이고,
 * 이름으로 찾은 애니메이션을 그 레이어에서 재생한다.
 */
public final class ClientAnim {
    static final ResourceLocation LAYER = new ResourceLocation("dorlelia", "moves");

    static void register() {
        // Every player gets an empty ModifierLayer at priority 2000. play only finds the layer if
        // this has run.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 2000,
                player -> new ModifierLayer<>());
    }

    /** 엔티티 id의 클라 플레이어에게 dorlelia 네임스페이스 애니메이션을 재생. */
    public static void play(int entityId, String animId) {
        // Returns silently if there is no level, the id is not a client player, the layer is
        // missing, or no animation exists with that name.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (!(mc.f_91073_.m_6815_(entityId) instanceof AbstractClientPlayer p)) return;
        if (!(PlayerAnimationAccess.getPlayerAssociatedData(p).get(LAYER)
                instanceof ModifierLayer rawLayer)) return;
        // animId is looked up only within the dorlelia namespace.
        KeyframeAnimation anim =
                PlayerAnimationRegistry.getAnimation(new ResourceLocation("dorlelia", animId));
        if (anim == null) return;   // 등록되지 않은 애니메이션 이름
        rawLayer.setAnimation(new KeyframeAnimationPlayer(anim));
    }
}
