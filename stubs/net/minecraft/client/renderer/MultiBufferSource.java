// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One builder per render type, drawn (recorded by BufferUploader) at endBatch. */
    public static class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
                return b;
            });
        }

        public void m_109911_() {
            pending.forEach((type, b) -> {
                BufferBuilder.RenderedBuffer done = b.m_231175_();
                if (!done.vertices().isEmpty()) BufferUploader.draw(type, done);
            });
            pending.clear();
        }
    }
}
