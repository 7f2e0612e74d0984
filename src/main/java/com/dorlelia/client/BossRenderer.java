/*
 * Renders a boss FruitUser with a player-shaped model, scaled by the boss name, and picks either a
 * base texture or an optional awakened texture. The texture override checks FormRender for the
 * entity's form, and the scale hook applies the stored size to the pose stack.
 */
package com.dorlelia.client;

import com.dorlelia.FruitUser;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** One renderer for all big bosses purely by name: textures/entity/&lt;name&gt;[_awakened].png,
 *  Mahoraga drawn larger than the rest.  */
public class BossRenderer extends HumanoidMobRenderer<FruitUser, PlayerModel<FruitUser>> {
    private final ResourceLocation tex, alt;
    private final float size;
    /**
     * Stays null until the first texture request, then caches whether the awakened texture exists,
     * so the resource lookup runs only once.
     */
    private Boolean hasAlt;

    public BossRenderer(EntityRendererProvider.Context ctx, String name) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.6f);
        tex = new ResourceLocation("dorlelia", "textures/entity/" + name + ".png");
        alt = new ResourceLocation("dorlelia", "textures/entity/" + name + "_awakened.png");
        size = name.equals("mahoraga") ? 2.2f : 1.2f;
        // Scales the 0.6 base radius with size: 0.6 for most bosses and 1.1 for mahoraga.
        f_114477_ = 0.6f * size / 1.2f;
    }

    @Override
    public ResourceLocation m_5478_(FruitUser e) {
        if (hasAlt == null)
            hasAlt = Minecraft.m_91087_().m_91098_().m_213713_(alt).isPresent();
        if (hasAlt) {
            FormRender.St s = FormRender.state(e);
            // A missing state or form 0 falls back to the base texture.
            if (s != null && s.form != 0)
                return alt;
        }
        return tex;
    }

    @Override
    protected void m_7546_(FruitUser e, PoseStack ps, float pt) {
        ps.m_85841_(size, size, size);
    }
}
