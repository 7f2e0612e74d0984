// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** The movement the player's keys ask for, read from the options' key mappings each tick. */
public class Input {
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;

    /** The forward/back impulse from the held keys, slowed to 0.3 while sneaking; jumping and sneaking. */
    public void tick(Options options) {
        f_108567_ = impulse(options.keyUp.m_90857_(), options.keyDown.m_90857_());
        f_108572_ = options.keyJump.m_90857_();
        f_108573_ = options.keyShift.m_90857_();
        if (f_108573_) f_108567_ *= 0.3F;
    }

    private static float impulse(boolean plus, boolean minus) {
        return plus == minus ? 0F : plus ? 1F : -1F;
    }
}
