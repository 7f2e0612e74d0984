// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.food;

/** Hunger: food level 0..20, saturation up to the food level, exhaustion drained 4 at a time. */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5f;
    private float exhaustion;

    public int m_38702_() { return foodLevel; }
    public boolean m_38721_() { return foodLevel < 20; }

    public void m_38707_(int nutrition, float saturationMod) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + nutrition * saturationMod * 2f, foodLevel);
    }

    public void m_38703_(float amount) { exhaustion = Math.min(exhaustion + amount, 40f); }

    /** Each 4 points of exhaustion take one point of saturation, or of food when none is left. */
    public void tick() {
        while (exhaustion > 4f) {
            exhaustion -= 4f;
            if (saturation > 0) saturation = Math.max(saturation - 1f, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public void copyFrom(FoodData o) {
        foodLevel = o.foodLevel;
        saturation = o.saturation;
        exhaustion = o.exhaustion;
    }
}
