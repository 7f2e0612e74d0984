// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.food;

/**
 * Unlike Minecraft's class, this stub keeps no effects and no meat or fast-food flags.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationMod;
    private final boolean alwaysEat;

    FoodProperties(int nutrition, float saturationMod, boolean alwaysEat) {
        this.nutrition = nutrition;
        this.saturationMod = saturationMod;
        this.alwaysEat = alwaysEat;
    }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationMod; }
    public boolean m_38747_() { return alwaysEat; }

    public static class Builder {
        private int nutrition;
        private float saturationMod;
        private boolean alwaysEat;

        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturationMod = s; return this; }
        public Builder m_38765_() { alwaysEat = true; return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationMod, alwaysEat); }
    }
}
