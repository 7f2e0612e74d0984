// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the main-hand item at the right hand and the off-hand item at the left. */
public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final ItemRenderer items;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemRenderer items) {
        super(parent);
        this.items = items;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        hand(entity.m_21205_(), true, pose, buffers, light);
        hand(entity.m_21206_(), false, pose, buffers, light);
    }

    private void hand(ItemStack stack, boolean right, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        (right ? m_117386_().f_102811_ : m_117386_().f_102812_).m_104299_(pose);
        pose.m_252880_(0F, 0.625F, 0F); // from the shoulder pivot down to the hand
        items.render(stack, right ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
