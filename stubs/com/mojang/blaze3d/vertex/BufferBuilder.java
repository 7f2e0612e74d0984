// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

// Nothing is uploaded: the vertices are kept in a list that tests can read.
public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private Vertex next = new Vertex();
    private int[] defaultColor;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        RenderedBuffer done = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices.clear();
        return done;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        next.x = (float) x;
        next.y = (float) y;
        next.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        next.r = r;
        next.g = g;
        next.b = b;
        next.a = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        next.u = u;
        next.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        next.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        next.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        next.nx = x;
        next.ny = y;
        next.nz = z;
        return this;
    }

    /**
     * Elements never set keep the Vertex defaults (white, zero elsewhere), while Minecraft's
     * builder throws IllegalStateException when a vertex ends with elements of its format
     * unfilled.
     */
    @Override
    public void m_5752_() {
        if (defaultColor != null) m_6122_(defaultColor[0], defaultColor[1], defaultColor[2], defaultColor[3]);
        vertices.add(next);
        next = new Vertex();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        defaultColor = new int[] {r, g, b, a};
    }

    @Override
    public void m_141991_() {
        defaultColor = null;
    }

    /** One finished vertex: position, colour 0..255, uv, packed overlay and light, normal. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r = 255, g = 255, b = 255, a = 255, overlay, light;
    }

    /** What end() hands to the uploader. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
    }
}
