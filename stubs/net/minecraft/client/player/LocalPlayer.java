// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player the client controls; its input comes from the options' key mappings. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input f_108618_ = new Input();
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    /** Reads the keys (sneaking and jumping follow them), then ticks as a player. */
    @Override
    public void m_8119_() {
        f_108618_.tick(minecraft.f_91066_);
        m_20260_(f_108618_.f_108573_);
        m_6862_(f_108618_.f_108572_);
        super.m_8119_();
    }
}
