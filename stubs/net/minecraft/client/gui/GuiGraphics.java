// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/** GUI drawing; every fill and string is recorded in draws. */
public class GuiGraphics {
    /** One draw: text is null for a fill; x2/y2 end the filled box or the text's extent. */
    public record Draw(String text, int x1, int y1, int x2, int y2, int color) {}

    public final List<Draw> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;

    public GuiGraphics(MultiBufferSource.BufferSource buffers) {
        this.buffers = buffers;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** Draws what is still batched in the buffers. */
    public void m_280262_() {
        buffers.m_109911_();
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw(null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** Draws the text at x, y; returns the x where it ends (one further with a shadow). */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int end = x + font.m_92895_(text);
        draws.add(new Draw(text, x, y, end, y + font.f_92710_, color));
        return shadow ? end + 1 : end;
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** Draws the text centred on x, with a shadow. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }
}
