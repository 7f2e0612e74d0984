// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/** Named parts under the root, each one box. */
public class MeshDefinition {
    private final Map<String, float[]> parts = new LinkedHashMap<>();

    /** Adds a box at (x, y, z) of size (w, h, d), grown by g. */
    public void add(String name, float x, float y, float z, float w, float h, float d, CubeDeformation g) {
        parts.put(name, new float[] {x - g.grow, y - g.grow, z - g.grow, x + w + g.grow, y + h + g.grow, z + d + g.grow});
    }

    ModelPart bake() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        parts.forEach((name, p) ->
            children.put(name, new ModelPart(List.of(new ModelPart.Cube(p[0], p[1], p[2], p[3], p[4], p[5])), Map.of())));
        return new ModelPart(List.of(), children);
    }
}
