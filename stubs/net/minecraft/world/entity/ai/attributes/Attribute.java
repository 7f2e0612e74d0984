// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.attributes;

// a named entity stat whose values are kept within [min, max]
public class Attribute {
    private final String descriptionId;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double min, double max) {
        this.descriptionId = descriptionId;
        this.min = min;
        this.max = max;
    }

    public String m_22087_() { return descriptionId; }
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }
}
