// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob, started and stopped by its GoalSelector. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();
    public boolean m_8045_() { return m_8036_(); }
    public void m_8056_() {}
    public void m_8041_() {}
    public void m_8037_() {}

    public void m_7021_(EnumSet<Flag> f) { flags.clear(); flags.addAll(f); }
    public EnumSet<Flag> m_7684_() { return flags; }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET;
    }
}
