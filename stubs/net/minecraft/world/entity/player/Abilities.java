// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;  // invulnerable
    public boolean f_35935_;  // flying
    public boolean f_35936_;  // mayfly
    public boolean f_35937_;  // instabuild

    public void copyFrom(Abilities o) {
        f_35934_ = o.f_35934_;
        f_35935_ = o.f_35935_;
        f_35936_ = o.f_35936_;
        f_35937_ = o.f_35937_;
    }
}
