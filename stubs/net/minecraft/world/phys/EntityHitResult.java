// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
    public EntityHitResult(Vec3 location) { super(location); }

    @Override public Type m_6662_() { return Type.ENTITY; }
}
