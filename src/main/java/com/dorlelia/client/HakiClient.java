/*
 * Tracks which entity ids have armed arms and draws a haki coat over them, plus a Gear 5 glow for
 * form 6. set updates the id set from bit 0 of a flags value, and tick empties it once no level is
 * loaded. addLayers puts both render layers on humanoid player skins and boss renderers. In first
 * person, arm cancels the event, renders the vanilla arm itself while inArm is set so the nested
 * event returns at once, then coats that arm.
 */
package com.dorlelia.client;

import com.dorlelia.Bosses;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Client side of haki: coats the arms of armed entities in third and first person,
 *  and draws the Gear 5 glow layer. */
public final class HakiClient {
    private HakiClient() {
    }

    /** Ids of entities whose arms are armed. */
    static final Set<Integer> ARMED = new HashSet<>();

    /**
     * For example, tex("haki_arm") yields dorlelia:textures/entity/form/haki_arm.png.
     */
    static ResourceLocation tex(String name) {
        return new ResourceLocation("dorlelia", "textures/entity/form/" + name + ".png");
    }

    static final ResourceLocation ARM = tex("haki_arm");
    static final ResourceLocation SHEEN = tex("haki_sheen");
    static final ResourceLocation GEAR5 = tex("gear5_glow");
    /** Set while the vanilla arm is rendered from inside {@link #arm}, to skip the nested event. */
    static boolean inArm;

    /**
     * Only bit 0 of flags is read, so flags 3 adds the id and flags 2 removes it; adding an id
     * twice leaves one entry because ARMED is a set.
     */
    public static void set(int id, int flags) {
        if ((flags & 1) != 0) {
            ARMED.add(id);
        } else {
            ARMED.remove(id);
        }
    }

    /**
     * Looks up by numeric entity id, so it only matches ids passed to set.
     */
    static boolean armed(Entity e) {
        return ARMED.contains(e.m_19879_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // No level loaded: forget all ids.
        if (event.phase == TickEvent.Phase.END && Minecraft.m_91087_().f_91073_ == null) {
            // Runs only in the END phase while no level exists, so ids from a left world do not
            // coat entities that later reuse them.
            ARMED.clear();
        }
    }

    /** Draws the part slightly enlarged with the haki texture and a full-bright sheen on top,
     *  then restores its original scale. */
    static void coat(ModelPart part, PoseStack pose, MultiBufferSource buffers, int light, float s) {
        // A hidden part gets no coat at all.
        if (!part.f_104207_) {
            return;
        }
        float sx = part.f_233553_, sy = part.f_233554_, sz = part.f_233555_;
        // The x and z scales grow by 14% and y by 3%, so a part at scale 1 becomes 1.14, 1.03,
        // 1.14 and the coat sits just outside it.
        part.f_233553_ = sx * 1.14F;
        part.f_233554_ = sy * 1.03F;
        part.f_233555_ = sz * 1.14F;
        try {
            // The first pass uses the scene light; the second is full-bright with s as the RGB
            // tint, so the sheen brightness follows sheen().
            part.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(ARM)), light, OverlayTexture.f_118083_);
            part.m_104306_(pose, buffers.m_6299_(RenderType.m_110488_(SHEEN)), 0x00F000F0,
                    OverlayTexture.f_118083_, s, s, s, 1f);
        } finally {
            // Restored in finally even if a render call throws, because the same ModelPart is
            // drawn by the normal model render.
            part.f_233553_ = sx;
            part.f_233554_ = sy;
            part.f_233555_ = sz;
        }
    }

    /** Sheen brightness, pulsing between 0.25 and 0.65 over age. */
    static float sheen(float age) {
        // The sine stays between -1 and 1, so the result spans 0.25 to 0.65 with a period of about
        // 35 ticks (2π / 0.18); at age 0 it is 0.45.
        return 0.45F + 0.2F * Mth.m_14031_(age * 0.18F);
    }

    /** Coats both arms of armed, visible entities. */
    public static class ArmLayer<T extends LivingEntity, M extends HumanoidModel<T>>
            extends RenderLayer<T, M> {
        public ArmLayer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T living,
                float limbSwing, float swingAmt, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Invisible entities are not coated.
            if (!armed(living) || living.m_20145_()) {
                return;
            }
            M model = m_117386_();
            float s = sheen(ageInTicks);
            coat(model.f_102811_, pose, buffers, light, s);
            coat(model.f_102812_, pose, buffers, light, s);
        }
    }

    /** For form 6: a pulsing full-bright glow over the whole model, plus the scarf on the body. */
    public static class Gear5Layer<T extends LivingEntity, M extends HumanoidModel<T>>
            extends RenderLayer<T, M> {
        public Gear5Layer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T living,
                float limbSwing, float swingAmt, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {
            var st = FormRender.state(living);
            // state may be null for entities with no form state; only form 6 gets the glow.
            if (st == null || st.form != 6 || living.m_20145_()) {
                return;
            }
            M model = m_117386_();
            // The tint spans 0.7 to 1.0, with a period of about 21 ticks (2π / 0.3).
            float pulse = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.3F);
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110488_(GEAR5)), 0x00F000F0,
                    OverlayTexture.f_118083_, pulse, pulse, pulse, 1f);
            // The push and pop keep the body part's transform from leaking into later layers,
            // while the scarf follows the body's pose.
            pose.m_85836_();
            model.f_102810_.m_104299_(pose);
            FormRender.scarf(pose, buffers, ageInTicks);
            pose.m_85849_();
        }
    }

    /** Adds both layers to every humanoid player skin and boss renderer. */
    static void addLayers(EntityRenderersEvent.AddLayers event) {
        // The renderers are untyped, hence the raw casts; only those with a HumanoidModel get
        // layers, since both layers read its arm and body parts.
        for (String kind : event.getSkins()) {
            LivingEntityRenderer armed = event.getSkin(kind);
            if (armed != null && armed.m_7200_() instanceof HumanoidModel) {
                armed.m_115326_(new ArmLayer<>((RenderLayerParent) armed));
                armed.m_115326_(new Gear5Layer<>((RenderLayerParent) armed));
            }
        }
        for (var holder : Bosses.TYPES.values()) {
            // Boss types with a null or non-humanoid renderer are skipped.
            LivingEntityRenderer armed = event.getRenderer((EntityType) holder.get());
            if (armed != null && armed.m_7200_() instanceof HumanoidModel) {
                armed.m_115326_(new ArmLayer<>((RenderLayerParent) armed));
                armed.m_115326_(new Gear5Layer<>((RenderLayerParent) armed));
            }
        }
    }

    /** Replaces an armed player's first-person arm with the vanilla arm plus the haki coat. */
    @SubscribeEvent
    public static void arm(RenderArmEvent event) {
        // The vanilla arm render below fires this event again; without this guard it would
        // recurse.
        if (inArm) {
            return;
        }
        AbstractClientPlayer player = event.getPlayer();
        if (!armed(player)) {
            return;
        }
        var renderer = Minecraft.m_91087_().m_91290_().m_114382_(player);
        if (!(renderer instanceof PlayerRenderer pr)) {
            return;
        }
        // Cancelled so the default arm is not drawn in addition to the one rendered here.
        event.setCanceled(true);
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        inArm = true;
        try {
            if (right) {
                pr.m_117770_(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), player);
            } else {
                pr.m_117813_(event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), player);
            }
        } finally {
            // Cleared in finally so that a throw cannot leave every later arm event skipped.
            inArm = false;
        }
        PlayerModel<?> model = pr.m_7200_();
        // Coats the arm just drawn, using the whole-tick age for the sheen, so it pulses without
        // partial-tick smoothing.
        coat(right ? model.f_102811_ : model.f_102812_, event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight(), sheen(player.f_19797_));
    }
}
