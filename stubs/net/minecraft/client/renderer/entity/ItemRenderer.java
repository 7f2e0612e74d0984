// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.entity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

// Items whose model has the parent builtin/entity are drawn by their custom renderer; others as one flat quad.
public class ItemRenderer {
    private final Map<Item, Boolean> builtin = new HashMap<>();

    public void render(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (stack.m_41619_()) return;
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (builtin.computeIfAbsent(item, i -> builtinModel(id))) {
            item.initializeClient(ext -> ext.getCustomRenderer().m_108829_(stack, ctx, pose, buffers, light, overlay));
            return;
        }
        // Other items become one flat quad of their item texture centred on the pose, whatever the
        // display context; the game draws the item's baked model with that context's transform.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(
                new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png")));
        Matrix4f m = pose.m_85850_().m_252922_();
        float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (float[] c : corners)
            out.m_252986_(m, c[0] - 0.5F, c[1] - 0.5F, 0F).m_85950_(1F, 1F, 1F, 1F).m_7421_(c[0], 1F - c[1])
                    .m_86008_(overlay).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), 0F, 0F, 1F).m_5752_();
    }

    private static boolean builtinModel(ResourceLocation id) {
        Optional<Resource> model = Minecraft.m_91087_().m_91098_().m_213713_(
                new ResourceLocation(id.m_135827_(), "models/item/" + id.m_135815_() + ".json"));
        if (model.isEmpty()) return false;
        try (InputStream in = model.get().m_215507_()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only a direct builtin/entity parent counts here; the game also finds it further up
            // the parent chain.
            return json.has("parent") && "builtin/entity".equals(json.get("parent").getAsString());
        } catch (Exception e) {
            return false;
        }
    }
}
